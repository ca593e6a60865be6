// Part of the stand-in for Smack as QuickBlox ships it (with the qbvideochat_* message types), which
// can't be had here: only the members the SDK calls; connections talk to standin.chat.ChatServer,
// the stand-in for the chat server, in the same process.
package org.jivesoftware.smack;

/** A contact of the roster. */
public class RosterEntry {

    private final String user;
    private final String name;

    RosterEntry(String user, String name) {
        this.user = user;
        this.name = name;
    }

    public String getUser() {
        return user;
    }

    public String getName() {
        return name;
    }
}
