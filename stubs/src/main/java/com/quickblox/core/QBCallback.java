// Part of the stand-in for the QuickBlox SDK, which can't be had here: only the members the SDK calls;
// the calls reach standin.quickblox.QuickBloxServer, the stand-in for QuickBlox's REST server.
package com.quickblox.core;

import com.quickblox.core.result.Result;

public interface QBCallback {

    void onComplete(Result result);

    void onComplete(Result result, Object context);
}
