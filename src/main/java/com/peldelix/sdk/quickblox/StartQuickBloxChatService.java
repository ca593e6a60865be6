/*
 * Starts the QuickBlox chat session as one blocking step: presence is sent automatically, and a
 * private chat is opened with the shared message listener attached. The chat is stored on the
 * QuickBlox singleton so TearDown can detach it later.
 */
package com.peldelix.sdk.quickblox;

import com.peldelix.sdk.util.Blocker;
import com.quickblox.module.chat.QBChatService;
import com.quickblox.module.chat.xmpp.QBPrivateChat;

public class StartQuickBloxChatService extends Blocker.BlockerRunnable {

	@Override
	public void run() {
		QBChatService chatService = QBChatService.getInstance();
		chatService.startAutoSendPresence(50);
		
		QBPrivateChat chat = chatService.createChat();   
		chat.addChatMessageListener(ChatMessageListener.getInstance());
		// TearDown reads this field, removes the listener from it and sets it back to null, so the
		// next start stores a fresh chat here.
		QuickBlox.getInstance().quickBloxPrivateChat = chat;
		success("QuickBlox chat service started");
	}
}
