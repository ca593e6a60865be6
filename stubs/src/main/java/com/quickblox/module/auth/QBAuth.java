// Part of the stand-in for the QuickBlox SDK, which can't be had here: only the members the SDK calls;
// the calls reach standin.quickblox.QuickBloxServer, the stand-in for QuickBlox's REST server.
package com.quickblox.module.auth;

import com.quickblox.core.QBCallback;
import com.quickblox.core.result.Result;

import standin.quickblox.QuickBloxServer;

/** The REST session. */
public class QBAuth {

    public static void deleteSession(QBCallback callback) {
        QuickBloxServer.getInstance().deliver(callback, new Result(), null);
    }
}
