// Part of the stand-in for Amazon GameCircle, a game-services client that can't be had here: only the
// members the SDK calls, answering from standin.gamecircle.GameCircleService, in memory, with callbacks on
// the main thread as GameCircle delivers them.
package com.amazon.ags.api.achievements;

import com.amazon.ags.api.ErrorCode;
import com.amazon.ags.api.RequestResponse;

public class LoadIconResponse extends RequestResponse {

    private final byte[] image;

    public LoadIconResponse(byte[] image) {
        super(image == null ? ErrorCode.DATA_VALIDATION_ERROR : ErrorCode.NONE);
        this.image = image;
    }

    public byte[] getImage() {
        return image;
    }
}
