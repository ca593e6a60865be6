package com.quickblox.module.chat;

import com.quickblox.module.chat.listeners.SessionCallback;
import com.quickblox.module.chat.utils.QBChatUtils;
import com.quickblox.module.chat.xmpp.QBPrivateChat;
import com.quickblox.module.chat.xmpp.XMPPWrapper;
import com.quickblox.module.users.model.QBUser;

/**
 * The chat service: one connection to the chat server, logged in as a
 * QuickBlox user, its presence and its private chat.
 */
public class QBChatService {

	private static QBChatService instance;

	private final XMPPWrapper xmppWrapper = new XMPPWrapper();

	public static synchronized QBChatService getInstance() {
		if (instance == null) {
			instance = new QBChatService();
		}
		return instance;
	}

	/**
	 * Logs in to the chat server with the user's id and password; the callback
	 * hears the outcome on the service's thread.
	 */
	public void loginWithUser(QBUser user, final SessionCallback callback) {
		xmppWrapper.connect(QBChatUtils.getChatLoginShort(user), user.getPassword(), new SessionCallback() {
			@Override
			public void onLoginSuccess() {
				QBChatWrapper.getInstance().onLogin();
				if (callback != null) {
					callback.onLoginSuccess();
				}
			}

			@Override
			public void onLoginError(String errorMessage) {
				if (callback != null) {
					callback.onLoginError(errorMessage);
				}
			}
		});
	}

	public boolean isLoggedIn() {
		return xmppWrapper.isAuthenticated();
	}

	public void startAutoSendPresence(int seconds) {
		xmppWrapper.allowAutoSendPresence(seconds);
	}

	public void stopAutoSendPresence() {
		xmppWrapper.stopAutoSendPresence();
	}

	/** A private chat over the connection; null until logged in. */
	public QBPrivateChat createChat() {
		return xmppWrapper.registerChat();
	}

	public void logout() {
		QBChatWrapper.getInstance().onLogout();
		xmppWrapper.disconnect();
	}
}
