// Part of the stand-in for the QuickBlox SDK, which can't be had here: only the members the SDK calls;
// the calls reach standin.quickblox.QuickBloxServer, the stand-in for QuickBlox's REST server.
package com.quickblox.module.users.result;

import com.quickblox.core.result.Result;
import com.quickblox.module.users.model.QBUser;

/** One user, or the error. */
public class QBUserResult extends Result {

    private final QBUser user;

    public QBUserResult(QBUser user) {
        super();
        this.user = user;
    }

    public QBUserResult(String error) {
        super(error);
        this.user = null;
    }

    public QBUser getUser() {
        return user;
    }
}
