package com.quickblox.module.chat;

/**
 * A chat room, by its name.
 */
public class QBChatRoom {

	private final String name;

	public QBChatRoom(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
