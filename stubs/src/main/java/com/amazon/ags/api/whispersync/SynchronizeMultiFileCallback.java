// Part of the stand-in for Amazon GameCircle, a game-services client that can't be had here: only the
// members the SDK calls, answering from standin.gamecircle.GameCircleService, in memory, with callbacks on
// the main thread as GameCircle delivers them.
package com.amazon.ags.api.whispersync;

import com.amazon.ags.api.ErrorCode;

public interface SynchronizeMultiFileCallback {

    void onAlreadySynchronized();

    void onConflictDeferral();

    void onGameUploadSuccess();

    void onSynchronizeFailure(ErrorCode errorCode);

    void onNewGameData();

    void onPlayerCancelled();
}
