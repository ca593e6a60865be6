/*
 * Passes incoming chat packets from the QuickBlox chat module to the shared QuickBlox instance,
 * logging each call. Only messages of Smack type chat are accepted.
 */
package com.peldelix.sdk.quickblox;

import com.peldelix.sdk.util.Log;
import com.quickblox.module.chat.listeners.ChatMessageListener;

import org.jivesoftware.smack.packet.Message;

public class MessageListener implements ChatMessageListener {
    private static final String LOG_TAG = "QuickBlox ChatMessageListener";

    private QuickBlox quickBlox = QuickBlox.getInstance();

    @Override
    public boolean accept(Message.Type messageType) {
        Log.i(LOG_TAG, "accept, " + messageType.toString());

        boolean accept = false;
        // The switch has no default, so any type other than chat leaves accept false.
        switch (messageType) {
            case chat:
                accept = true;
                break;
        }

        return accept;
    }

    @Override
    public void processMessage(Message message) {
        Log.i(LOG_TAG, "processMessage, " + message.getFrom() + ", " + message.getBody());

        quickBlox.processMessage(message);
    }
}
