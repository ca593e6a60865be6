package com.quickblox.module.videochat.model.objects;

import org.jivesoftware.smack.packet.DefaultPacketExtension;

/**
 * The parameters of a call's signalling message: <extraParams xmlns=""><name>value</name>...</extraParams>.
 */
public class MessageExtension extends DefaultPacketExtension {

    public MessageExtension(String elementName, String namespace) {
        super(elementName, namespace);
    }
}
