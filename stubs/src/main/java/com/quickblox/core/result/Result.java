// Part of the stand-in for the QuickBlox SDK, which can't be had here: only the members the SDK calls;
// the calls reach standin.quickblox.QuickBloxServer, the stand-in for QuickBlox's REST server.
package com.quickblox.core.result;

import java.util.Collections;
import java.util.List;

/** The outcome of a call: success, or the errors. */
public class Result {

    private final List<String> errors;

    public Result() {
        this.errors = Collections.emptyList();
    }

    public Result(String error) {
        this.errors = Collections.singletonList(error);
    }

    public boolean isSuccess() {
        return errors.isEmpty();
    }

    public List<String> getErrors() {
        return errors;
    }
}
