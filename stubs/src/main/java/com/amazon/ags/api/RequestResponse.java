// Part of the stand-in for Amazon GameCircle, a game-services client that can't be had here: only the
// members the SDK calls, answering from standin.gamecircle.GameCircleService, in memory, with callbacks on
// the main thread as GameCircle delivers them.
package com.amazon.ags.api;

/** An answer: an error code, NONE when it succeeded. */
public class RequestResponse {

    private final ErrorCode error;

    public RequestResponse(ErrorCode error) {
        this.error = error;
    }

    public boolean isError() {
        return error != ErrorCode.NONE;
    }

    public ErrorCode getError() {
        return error;
    }
}
