// Part of the stand-in for Amazon GameCircle, a game-services client that can't be had here: only the
// members the SDK calls, answering from standin.gamecircle.GameCircleService, in memory, with callbacks on
// the main thread as GameCircle delivers them.
package com.amazon.ags.api.leaderboards;

import com.amazon.ags.api.ErrorCode;
import com.amazon.ags.api.RequestResponse;

public class GetPlayerScoreResponse extends RequestResponse {

    private final int rank;
    private final long scoreValue;

    public GetPlayerScoreResponse(ErrorCode error, int rank, long scoreValue) {
        super(error);
        this.rank = rank;
        this.scoreValue = scoreValue;
    }

    public int getRank() {
        return rank;
    }

    public long getScoreValue() {
        return scoreValue;
    }
}
