// Part of the stand-in for Amazon GameCircle, a game-services client that can't be had here: only the
// members the SDK calls, answering from standin.gamecircle.GameCircleService, in memory, with callbacks on
// the main thread as GameCircle delivers them.
package com.amazon.ags.api.leaderboards;

import com.amazon.ags.api.ErrorCode;
import com.amazon.ags.api.RequestResponse;

import java.util.List;

public class GetLeaderboardsResponse extends RequestResponse {

    private final List<Leaderboard> leaderboards;

    public GetLeaderboardsResponse(ErrorCode error, List<Leaderboard> leaderboards) {
        super(error);
        this.leaderboards = leaderboards;
    }

    public List<Leaderboard> getLeaderboards() {
        return leaderboards;
    }
}
