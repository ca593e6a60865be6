package com.quickblox.module.chat.model;

import org.jivesoftware.smack.packet.DefaultPacketExtension;

/**
 * Name-value pairs that a presence carries to a room.
 */
public class PresenceExtension extends DefaultPacketExtension {

	public PresenceExtension(String elementName, String namespace) {
		super(elementName, namespace);
	}
}
