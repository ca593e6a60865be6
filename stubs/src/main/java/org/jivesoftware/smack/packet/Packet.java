// Part of the stand-in for Smack as QuickBlox ships it (with the qbvideochat_* message types), which
// can't be had here: only the members the SDK calls; connections talk to standin.chat.ChatServer,
// the stand-in for the chat server, in the same process.
package org.jivesoftware.smack.packet;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

/** A packet: addresses, an id and extensions. */
public abstract class Packet {

    private static final AtomicLong ids = new AtomicLong();

    private String packetID = "stand-in-" + ids.incrementAndGet();
    private String to;
    private String from;
    private final List<PacketExtension> extensions = new ArrayList<>();

    public String getPacketID() {
        return packetID;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public synchronized Collection<PacketExtension> getExtensions() {
        return new ArrayList<>(extensions);
    }

    /** The first extension with the namespace. */
    public synchronized PacketExtension getExtension(String namespace) {
        for (PacketExtension extension : extensions) {
            if (namespace.equals(extension.getNamespace())) {
                return extension;
            }
        }
        return null;
    }

    public synchronized void addExtension(PacketExtension extension) {
        extensions.add(extension);
    }

    protected String extensionsXML() {
        StringBuilder xml = new StringBuilder();
        for (PacketExtension extension : getExtensions()) {
            xml.append(extension.toXML());
        }
        return xml.toString();
    }

    protected static String attribute(String name, String value) {
        return value == null ? "" : " " + name + "=\"" + value + "\"";
    }

    public abstract String toXML();
}
