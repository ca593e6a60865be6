package com.quickblox.module.chat;

import com.quickblox.module.users.model.QBUser;

import org.jivesoftware.smack.XMPPConnection;

/**
 * The rooms that a user can join over a connection.
 */
public class XmppRoom {

	private final XMPPConnection connection;
	private final QBUser user;

	public XmppRoom(XMPPConnection connection, QBUser user) {
		this.connection = connection;
		this.user = user;
	}
}
