// Part of the stand-in for Smack as QuickBlox ships it (with the qbvideochat_* message types), which
// can't be had here: only the members the SDK calls; connections talk to standin.chat.ChatServer,
// the stand-in for the chat server, in the same process.
package org.jivesoftware.smackx;

import org.jivesoftware.smack.Connection;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Keeps the listeners for the message events of a connection. */
public class MessageEventManager {

    private final List<MessageEventNotificationListener> listeners = new CopyOnWriteArrayList<>();

    public MessageEventManager(Connection connection) {
    }

    public void addMessageEventNotificationListener(MessageEventNotificationListener listener) {
        listeners.add(listener);
    }

    public void removeMessageEventNotificationListener(MessageEventNotificationListener listener) {
        listeners.remove(listener);
    }
}
