/*
 * Sets a conversation's accepted flag and sends only the acceptedValues field to QuickBlox, then
 * tells the shared QuickBlox instance its data changed and reports success.
 */
package com.peldelix.sdk.quickblox;

import com.peldelix.sdk.util.Blocker;

public class ChangeAcceptedValue extends Blocker.BlockerRunnable {

    private Conversation conversation;
    private boolean accepted;

    public ChangeAcceptedValue(Conversation conversation, boolean accepted) {
        this.conversation = conversation;
        this.accepted = accepted;
    }

    @Override
    public void run() {
        // The local flag is set first so that the field sent next carries the new value.
        this.conversation.setAccepted(this.accepted);
        this.conversation.sendFieldsToQuickBlox(new String[] { "acceptedValues" }, null);
        QuickBlox.getInstance().notifyDataSetChanged();
        success("Accepted value for conversation changed to " + this.accepted);
    }

}
