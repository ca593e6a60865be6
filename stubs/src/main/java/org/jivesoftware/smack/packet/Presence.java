// Part of the stand-in for Smack as QuickBlox ships it (with the qbvideochat_* message types), which
// can't be had here: only the members the SDK calls; connections talk to standin.chat.ChatServer,
// the stand-in for the chat server, in the same process.
package org.jivesoftware.smack.packet;

/** A presence: the user's availability and status. */
public class Presence extends Packet {

    public enum Type {
        available, unavailable, subscribe, subscribed, unsubscribe, unsubscribed, error
    }

    private final Type type;
    private String status;

    public Presence(Type type) {
        this.type = type;
    }

    public Type getType() {
        return type;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    @Override
    public String toXML() {
        return "<presence" + attribute("to", getTo()) + attribute("from", getFrom()) + attribute("type", type.name()) + ">"
                + (status == null ? "" : "<status>" + status + "</status>") + extensionsXML() + "</presence>";
    }
}
