/*
 * Shuts the QuickBlox connection down in four separate steps: detach the chat listener, stop
 * presence and log out of chat, sign out, and delete the session. Each step has its own try, so a
 * failure is only logged and the later steps still run. The singleton's state change and the
 * success report then run on the main handler, whatever happened before.
 */
package com.peldelix.sdk.quickblox;

import com.peldelix.sdk.Peldelix;
import com.peldelix.sdk.util.Blocker;
import com.peldelix.sdk.util.Log;
import com.quickblox.module.auth.QBAuth;
import com.quickblox.module.chat.QBChatService;
import com.quickblox.module.users.QBUsers;

public class TearDown extends Blocker.BlockerRunnable {

	@Override
	public void run() {
		try {
			if (QuickBlox.getInstance().quickBloxPrivateChat != null) {
				QuickBlox.getInstance().quickBloxPrivateChat
						.removeChatMessageListener(ChatMessageListener.getInstance());
				// Clearing the field means a second teardown skips this step.
				QuickBlox.getInstance().quickBloxPrivateChat = null;		
			}
		} catch (Exception e) {
			Log.i(logTag, e.getMessage(), e);
		}
		// Presence is stopped before logout, undoing what StartQuickBloxChatService turned on.
		try {
			QBChatService chatService = QBChatService.getInstance();
			chatService.stopAutoSendPresence();
			chatService.logout();
		} catch (Exception e) {
			Log.i(logTag, e.getMessage(), e);
		}
		try {
			QBUsers.signOut(null);
		} catch (Exception e) {
			Log.i(logTag, e.getMessage(), e);
		}
		try {
			QBAuth.deleteSession(null);
		} catch (Exception e) {
			Log.i(logTag, e.getMessage(), e);
		}

		// Posting to the main handler puts the flag change and notifyDataSetChanged on that
		// thread's queue, behind the network calls above.
		Peldelix.mainHandler.post(new Runnable() {
			@Override
			public void run() {
				// We don't really care anymore if those calls fail or not
				QuickBlox.getInstance().up = false;
				QuickBlox.getInstance().notifyDataSetChanged();
				success("QuickBlox connection torn down");
			}
		});

	}

}
