// Part of the stand-in for Smack as QuickBlox ships it (with the qbvideochat_* message types), which
// can't be had here: only the members the SDK calls; connections talk to standin.chat.ChatServer,
// the stand-in for the chat server, in the same process.
package org.jivesoftware.smack.filter;

import org.jivesoftware.smack.packet.Packet;

/** Accepts the packets of a class. */
public class PacketTypeFilter implements PacketFilter {

    private final Class<? extends Packet> packetType;

    public PacketTypeFilter(Class<? extends Packet> packetType) {
        this.packetType = packetType;
    }

    @Override
    public boolean accept(Packet packet) {
        return packetType.isInstance(packet);
    }
}
