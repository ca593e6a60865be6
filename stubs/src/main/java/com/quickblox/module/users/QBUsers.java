// Part of the stand-in for the QuickBlox SDK, which can't be had here: only the members the SDK calls;
// the calls reach standin.quickblox.QuickBloxServer, the stand-in for QuickBlox's REST server.
package com.quickblox.module.users;

import com.quickblox.core.QBCallback;
import com.quickblox.internal.core.request.QBPagedRequestBuilder;
import com.quickblox.module.users.model.QBUser;
import com.quickblox.module.users.result.QBUserPagedResult;
import com.quickblox.module.users.result.QBUserResult;

import java.util.Collection;

import standin.quickblox.QuickBloxServer;

/** The users of QuickBlox. */
public class QBUsers {

    /** Signs a user in with its login and password; the result holds the user with its id. */
    public static void signIn(QBUser user, QBCallback callback) {
        QBUser signedIn = QuickBloxServer.getInstance().signIn(user.getLogin(), user.getPassword());
        QuickBloxServer.getInstance().deliver(callback,
                signedIn == null ? new QBUserResult("Unauthorized") : new QBUserResult(signedIn), null);
    }

    public static void signOut(QBCallback callback) {
        QuickBloxServer.getInstance().deliver(callback, new com.quickblox.core.result.Result(), null);
    }

    public static void getUsersByIDs(Collection<Integer> ids, QBPagedRequestBuilder pages, QBCallback callback) {
        QuickBloxServer.getInstance().deliver(callback, new QBUserPagedResult(
                QuickBloxServer.getInstance().usersByIds(ids, pages.getPerPage(), pages.getPage())), null);
    }

    public static void getUsersByLogins(Collection<String> logins, QBPagedRequestBuilder pages, QBCallback callback) {
        QuickBloxServer.getInstance().deliver(callback, new QBUserPagedResult(
                QuickBloxServer.getInstance().usersByLogins(logins, pages.getPerPage(), pages.getPage())), null);
    }
}
