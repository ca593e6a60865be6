// Part of the stand-in for Amazon GameCircle, a game-services client that can't be had here: only the
// members the SDK calls, answering from standin.gamecircle.GameCircleService, in memory, with callbacks on
// the main thread as GameCircle delivers them.
package com.amazon.ags.api.whispersync;

import com.amazon.ags.constants.whispersync.ConflictStrategy;

/** Asks to bring the game's files and the cloud's in step. */
public class SynchronizeMultiFileRequest {

    private final SynchronizeMultiFileCallback callback;
    private ConflictStrategy conflictStrategy = ConflictStrategy.PLAYER_SELECT;

    public SynchronizeMultiFileRequest(SynchronizeMultiFileCallback callback) {
        this.callback = callback;
    }

    public SynchronizeMultiFileCallback getCallback() {
        return callback;
    }

    public ConflictStrategy getConflictStrategy() {
        return conflictStrategy;
    }

    public void setConflictStrategy(ConflictStrategy conflictStrategy) {
        this.conflictStrategy = conflictStrategy;
    }
}
