// Part of the stand-in for the QuickBlox SDK, which can't be had here: only the members the SDK calls;
// the calls reach standin.quickblox.QuickBloxServer, the stand-in for QuickBlox's REST server.
package com.quickblox.module.custom.result;

import com.quickblox.core.result.Result;
import com.quickblox.module.custom.model.QBCustomObject;

import java.util.List;

/** Custom objects found, at most the limit asked for. */
public class QBCustomObjectLimitedResult extends Result {

    private final List<QBCustomObject> customObjects;

    public QBCustomObjectLimitedResult(List<QBCustomObject> customObjects) {
        this.customObjects = customObjects;
    }

    public List<QBCustomObject> getCustomObjects() {
        return customObjects;
    }
}
