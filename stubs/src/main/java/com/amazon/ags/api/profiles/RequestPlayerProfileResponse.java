// Part of the stand-in for Amazon GameCircle, a game-services client that can't be had here: only the
// members the SDK calls, answering from standin.gamecircle.GameCircleService, in memory, with callbacks on
// the main thread as GameCircle delivers them.
package com.amazon.ags.api.profiles;

import com.amazon.ags.api.ErrorCode;
import com.amazon.ags.api.RequestResponse;

public class RequestPlayerProfileResponse extends RequestResponse {

    private final Player player;

    public RequestPlayerProfileResponse(Player player) {
        super(player == null ? ErrorCode.UNRECOVERABLE : ErrorCode.NONE);
        this.player = player;
    }

    public Player getPlayer() {
        return player;
    }
}
