/*
 * Callback that filters incoming chat messages by type, then receives accepted ones.
 */
package com.quickblox.module.chat.listeners;

import org.jivesoftware.smack.packet.Message;

public interface ChatMessageListener {
    public void processMessage(Message message);

    public boolean accept(Message.Type type);
}
