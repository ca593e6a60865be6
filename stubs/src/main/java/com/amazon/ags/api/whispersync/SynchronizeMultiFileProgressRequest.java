// Part of the stand-in for Amazon GameCircle, a game-services client that can't be had here: only the
// members the SDK calls, answering from standin.gamecircle.GameCircleService, in memory, with callbacks on
// the main thread as GameCircle delivers them.
package com.amazon.ags.api.whispersync;

import java.io.FilenameFilter;

/** Asks to upload the game's files that a filter accepts, with a description of the progress. */
public class SynchronizeMultiFileProgressRequest extends SynchronizeMultiFileRequest {

    private FilenameFilter filter;
    private String description;

    public SynchronizeMultiFileProgressRequest(SynchronizeMultiFileCallback callback) {
        super(callback);
    }

    public FilenameFilter getFilter() {
        return filter;
    }

    public void setFilter(FilenameFilter filter) {
        this.filter = filter;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
