// Part of the stand-in for Smack as QuickBlox ships it (with the qbvideochat_* message types), which
// can't be had here: only the members the SDK calls; connections talk to standin.chat.ChatServer,
// the stand-in for the chat server, in the same process.
package org.jivesoftware.smack.packet;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/** An extension of name-value pairs: <element xmlns="namespace"><name>value</name>...</element>. */
public class DefaultPacketExtension implements PacketExtension {

    private final String elementName;
    private final String namespace;
    private final Map<String, String> values = new LinkedHashMap<>();

    public DefaultPacketExtension(String elementName, String namespace) {
        this.elementName = elementName;
        this.namespace = namespace;
    }

    @Override
    public String getElementName() {
        return elementName;
    }

    @Override
    public String getNamespace() {
        return namespace;
    }

    public synchronized String getValue(String name) {
        return values.get(name);
    }

    public synchronized void setValue(String name, String value) {
        values.put(name, value);
    }

    public synchronized Collection<String> getNames() {
        return new java.util.ArrayList<>(values.keySet());
    }

    @Override
    public synchronized String toXML() {
        StringBuilder xml = new StringBuilder("<").append(elementName).append(" xmlns=\"").append(namespace).append("\">");
        for (Map.Entry<String, String> entry : values.entrySet()) {
            xml.append('<').append(entry.getKey()).append('>').append(entry.getValue()).append("</").append(entry.getKey()).append('>');
        }
        return xml.append("</").append(elementName).append('>').toString();
    }
}
