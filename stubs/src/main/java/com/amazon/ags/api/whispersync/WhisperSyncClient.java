// Part of the stand-in for Amazon GameCircle, a game-services client that can't be had here: only the
// members the SDK calls, answering from standin.gamecircle.GameCircleService, in memory, with callbacks on
// the main thread as GameCircle delivers them.
package com.amazon.ags.api.whispersync;

import android.os.Handler;
import android.os.Looper;

import com.amazon.ags.api.ErrorCode;
import com.amazon.ags.constants.whispersync.ConflictStrategy;

import java.io.File;
import java.io.IOException;

import standin.gamecircle.GameCircleService;

/** Keeps the game's files in step with the cloud's copy. */
public class WhisperSyncClient {

    private final File gameDirectory;
    private final GameCircleService service = GameCircleService.getInstance();
    private final Handler main = new Handler(Looper.getMainLooper());

    public WhisperSyncClient(File gameDirectory) {
        this.gameDirectory = gameDirectory;
    }

    /** Uploads the game's files, unless the cloud has newer ones, which win with AUTO_RESOLVE_TO_CLOUD. */
    public void synchronizeProgress(final SynchronizeMultiFileProgressRequest request) {
        final SynchronizeMultiFileCallback callback = request.getCallback();
        main.post(() -> {
            if (service.hasNewCloudData()) {
                if (request.getConflictStrategy() == ConflictStrategy.AUTO_RESOLVE_TO_CLOUD) {
                    service.takeCloudData();
                    callback.onNewGameData();
                } else {
                    callback.onConflictDeferral();
                }
                return;
            }
            try {
                service.upload(gameDirectory, request.getFilter());
                callback.onGameUploadSuccess();
            } catch (IOException e) {
                callback.onSynchronizeFailure(ErrorCode.IO_ERROR);
            }
        });
    }

    /** Fetches the cloud's files when they are newer than the game's. */
    public void synchronize(final SynchronizeMultiFileRequest request) {
        final SynchronizeMultiFileCallback callback = request.getCallback();
        main.post(() -> {
            if (service.hasNewCloudData()) {
                service.takeCloudData();
                callback.onNewGameData();
            } else {
                callback.onAlreadySynchronized();
            }
        });
    }

    /** Goes back to the cloud's copy before the last upload. */
    public void requestRevert(final RevertMultiFileCallback callback) {
        main.post(() -> {
            if (service.takePreviousCloudData()) {
                callback.onRevertedGameData();
            } else {
                callback.onRevertFailure(ErrorCode.DATA_VALIDATION_ERROR);
            }
        });
    }

    /** Writes the cloud's files that were fetched over the game's. */
    public void unpackNewMultiFileGameData() throws IOException {
        service.unpack(gameDirectory);
    }
}
