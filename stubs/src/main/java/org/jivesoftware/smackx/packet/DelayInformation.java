// Part of the stand-in for Smack as QuickBlox ships it (with the qbvideochat_* message types), which
// can't be had here: only the members the SDK calls; connections talk to standin.chat.ChatServer,
// the stand-in for the chat server, in the same process.
package org.jivesoftware.smackx.packet;

import org.jivesoftware.smack.packet.PacketExtension;

import java.util.Date;

/** When a delayed packet was first sent (jabber:x:delay). */
public class DelayInformation implements PacketExtension {

    private final Date stamp;

    public DelayInformation(Date stamp) {
        this.stamp = stamp;
    }

    public Date getStamp() {
        return stamp;
    }

    @Override
    public String getElementName() {
        return "x";
    }

    @Override
    public String getNamespace() {
        return "jabber:x:delay";
    }

    @Override
    public String toXML() {
        return "<x xmlns=\"jabber:x:delay\" stamp=\"" + stamp.getTime() + "\"/>";
    }
}
