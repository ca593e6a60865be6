/*
 * Notification action that opens social bar view 3 for one conversation, taking the conversation
 * guid as its only argument.
 */
package com.peldelix.sdk.gcm.actions;

import com.peldelix.sdk.Peldelix;
import com.peldelix.sdk.gcm.NotificationAction;

import java.util.HashMap;
import java.util.Map;

public class OpenConversation extends NotificationAction {

    private String conversationGuid;

    public OpenConversation(String... args) throws IllegalArgumentException {
        super(args);
    }

    @Override
    protected void readArgs(String... args) throws IllegalArgumentException {
        // Any argument count other than one throws, so a malformed action fails when it is
        // constructed.
        if(args.length == 1) {
            conversationGuid = args[0];
        } else {
            throw new IllegalArgumentException("Conversation Guid expected.");
        }
    }

    @Override
    public void perform() {
        Map<String, String> data = new HashMap<String, String>(1);
        // The guid is passed to the view under the key conversationId.
        data.put("conversationId", conversationGuid);
        Peldelix.getInstance().openSocialBarView(3, data);
    }
}
