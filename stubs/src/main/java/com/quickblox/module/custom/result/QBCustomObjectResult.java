// Part of the stand-in for the QuickBlox SDK, which can't be had here: only the members the SDK calls;
// the calls reach standin.quickblox.QuickBloxServer, the stand-in for QuickBlox's REST server.
package com.quickblox.module.custom.result;

import com.quickblox.core.result.Result;
import com.quickblox.module.custom.model.QBCustomObject;

/** One custom object, or the error. */
public class QBCustomObjectResult extends Result {

    private final QBCustomObject customObject;

    public QBCustomObjectResult(QBCustomObject customObject) {
        super();
        this.customObject = customObject;
    }

    public QBCustomObjectResult(String error) {
        super(error);
        this.customObject = null;
    }

    public QBCustomObject getCustomObject() {
        return customObject;
    }
}
