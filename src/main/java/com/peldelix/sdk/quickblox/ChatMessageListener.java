/*
 * A single shared listener that accepts only chat-type XMPP messages and passes each one it
 * receives to the shared QuickBlox instance, logging both steps.
 */
package com.peldelix.sdk.quickblox;

import com.peldelix.sdk.util.Log;

import org.jivesoftware.smack.packet.Message;

public class ChatMessageListener implements com.quickblox.module.chat.listeners.ChatMessageListener {

    private static ChatMessageListener singleton = new ChatMessageListener();

    public static ChatMessageListener getInstance() {
        return singleton;
    }

    private ChatMessageListener() {}

    @Override
    public boolean accept(Message.Type messageType) {
        Log.v("QuickBlox", "ChatMessageListener accept, " + messageType.toString());

        // Only the chat type returns true; every other message type falls through to false.
        switch (messageType) {
            case chat:
                return true;
        }

        return false;
    }

    @Override
    public void processMessage(Message xmppMessage) {
        Log.v("QuickBlox", "ChatMessageListener processMessage, " + xmppMessage.getFrom() + ", " + xmppMessage.getBody());
        // The raw XMPP message is handed on unchanged.
        QuickBlox.getInstance().processMessage(xmppMessage);
    }

}
