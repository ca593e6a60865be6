package com.quickblox.module.chat;

import com.quickblox.module.chat.listeners.ChatMessageListener;
import com.quickblox.module.chat.xmpp.QBPrivateChat;

import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Message;

import java.util.ArrayList;
import java.util.List;

/**
 * A private chat on the chat service's connection for listeners that join
 * before the login completes, e.g. the video chat's.
 */
public class QBChatWrapper {

	private static QBChatWrapper instance;

	private QBPrivateChat chat;
	private final List<ChatMessageListener> listeners = new ArrayList<ChatMessageListener>();

	public static synchronized QBChatWrapper getInstance() {
		if (instance == null) {
			instance = new QBChatWrapper();
		}
		return instance;
	}

	/** Adds a listener for the messages of the chat, now or once logged in. */
	public synchronized void initChat(ChatMessageListener listener) throws XMPPException {
		listeners.add(listener);
		if (chat != null) {
			chat.addChatMessageListener(listener);
		}
	}

	public synchronized void removeChatMessageListener(ChatMessageListener listener) throws XMPPException {
		listeners.remove(listener);
		if (chat != null) {
			chat.removeChatMessageListener(listener);
		}
	}

	public synchronized void sendMessage(int qbUserId, Message message) throws XMPPException {
		if (chat == null) {
			throw new XMPPException("You need to be online to send messages.");
		}
		chat.sendMessage(qbUserId, message);
	}

	synchronized void onLogin() {
		chat = QBChatService.getInstance().createChat();
		for (ChatMessageListener listener : listeners) {
			chat.addChatMessageListener(listener);
		}
	}

	synchronized void onLogout() {
		chat = null;
	}
}
