// Part of the stand-in for Smack as QuickBlox ships it (with the qbvideochat_* message types), which
// can't be had here: only the members the SDK calls; connections talk to standin.chat.ChatServer,
// the stand-in for the chat server, in the same process.
package org.jivesoftware.smack.filter;

import org.jivesoftware.smack.packet.Packet;

/** Accepts what another filter refuses. */
public class NotFilter implements PacketFilter {

    private final PacketFilter filter;

    public NotFilter(PacketFilter filter) {
        this.filter = filter;
    }

    @Override
    public boolean accept(Packet packet) {
        return !filter.accept(packet);
    }
}
