/*
 * Notification action that opens social bar view 7 for one user, taking that user's guid as its
 * single argument.
 */
package com.peldelix.sdk.gcm.actions;

import com.peldelix.sdk.Peldelix;
import com.peldelix.sdk.gcm.NotificationAction;

import java.util.HashMap;
import java.util.Map;

public class OpenProfile extends NotificationAction {

    private String userGuid;

    public OpenProfile(String... args) throws IllegalArgumentException {
        super(args);
    }

    @Override
    protected void readArgs(String... args) throws IllegalArgumentException {
        // Exactly one argument is required; any other count throws IllegalArgumentException.
        if(args.length == 1) {
            userGuid = args[0];
        } else {
            throw new IllegalArgumentException("User Guid expected.");
        }
    }

    @Override
    public void perform() {
        Map<String, String> data = new HashMap<String, String>(1);
        // The guid is passed to the view under the key userId.
        data.put("userId", userGuid);
        Peldelix.getInstance().openSocialBarView(7, data);
    }
}
