/*
 * Callbacks reporting that a chat room was created or joined, or an error message.
 */
package com.quickblox.module.chat.listeners;

import com.quickblox.module.chat.QBChatRoom;

public interface RoomListener {
	public void onCreatedRoom(QBChatRoom chatRoom);

	public void onJoinedRoom(QBChatRoom chatRoom);

	public void onError(String message);
}
