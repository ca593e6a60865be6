// Part of the stand-in for the QuickBlox SDK, which can't be had here: only the members the SDK calls;
// the calls reach standin.quickblox.QuickBloxServer, the stand-in for QuickBlox's REST server.
package com.quickblox.module.users.result;

import com.quickblox.core.result.Result;
import com.quickblox.module.users.model.QBUser;

import java.util.ArrayList;

/** A page of users. */
public class QBUserPagedResult extends Result {

    private final ArrayList<QBUser> users;

    public QBUserPagedResult(ArrayList<QBUser> users) {
        this.users = users;
    }

    public ArrayList<QBUser> getUsers() {
        return users;
    }
}
