// Part of the stand-in for Amazon GameCircle, a game-services client that can't be had here: only the
// members the SDK calls, answering from standin.gamecircle.GameCircleService, in memory, with callbacks on
// the main thread as GameCircle delivers them.
package com.amazon.ags.api;

import android.os.Handler;
import android.os.Looper;

/** The pending answer of a call; the callback hears it on the main thread. */
public class AGResponseHandle<T> {

    private final T response;

    public AGResponseHandle(T response) {
        this.response = response;
    }

    public void setCallback(final AGResponseCallback<T> callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onComplete(response));
    }
}
