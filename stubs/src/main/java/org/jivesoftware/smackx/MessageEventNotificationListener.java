// Part of the stand-in for Smack as QuickBlox ships it (with the qbvideochat_* message types), which
// can't be had here: only the members the SDK calls; connections talk to standin.chat.ChatServer,
// the stand-in for the chat server, in the same process.
package org.jivesoftware.smackx;

/** Told of the events of sent messages; the stand-in chat server sends none. */
public interface MessageEventNotificationListener {
}
