/*
 * Runs on the chat's thread after the job that looks up the users' QuickBlox ids. It maps the
 * users to their ids and creates the conversation's custom object in QuickBlox. It then registers
 * the conversation locally, tells the other participants with a type 2 message and hands the
 * conversation, or null, to the listener on the main thread. Its outcome goes to the Blocker
 * through success or failure.
 */
package com.peldelix.sdk.quickblox;

import com.peldelix.sdk.Peldelix;
import com.peldelix.sdk.resource.ResourceFactory;
import com.peldelix.sdk.resources.Entity;
import com.peldelix.sdk.util.Blocker;
import com.quickblox.core.QBCallback;
import com.quickblox.core.result.Result;
import com.quickblox.module.custom.QBCustomObjects;
import com.quickblox.module.custom.model.QBCustomObject;
import com.quickblox.module.custom.result.QBCustomObjectResult;

import java.util.ArrayList;

/**
 * Creates a conversation of users whose QuickBlox ids are known, accepted by
 * the current user, and tells the others of it.
 */
public class CreateConversation extends Blocker.BlockerRunnable {

	private final QuickBlox quickBlox = QuickBlox.getInstance();
	private final ResourceFactory<Entity> users;
	private final String avatarUrl;
	private final String name;
	private final QuickBlox.OnConversationListener onConversationListener;

	public CreateConversation(ResourceFactory<Entity> users, String avatarUrl, String name,
			QuickBlox.OnConversationListener onConversationListener) {
		this.users = users;
		this.avatarUrl = avatarUrl;
		this.name = name;
		this.onConversationListener = onConversationListener;
	}

	@Override
	public void run() {
		ArrayList<String> participants = new ArrayList<String>();
		for (Entity user : users) {
			// A user whose guid has no QuickBlox id in the map is left out of the conversation.
			String quickBloxId = quickBlox.quickBloxIds.get(user.getEntityBasic().getGuid());
			if (quickBloxId != null) {
				participants.add(quickBloxId);
			}
		}
		// With fewer than two ids, e.g. only the creator's own, nobody could be talked to, so the
		// listener gets null instead.
		if (participants.size() < 2) {
			// no one else in it has a chat account
			Peldelix.mainHandler.post(new Runnable() {
				@Override
				public void run() {
					if (onConversationListener != null) {
						onConversationListener.onConversation(null);
					}
				}
			});
			failure("No other participant has a chat account");
			return;
		}
		ArrayList<String> accepted = new ArrayList<String>();
		// Listing only the creator's id makes isAccepted true for them while the other
		// participants start unaccepted.
		accepted.add(quickBlox.quickBloxId);
		QBCustomObject customObject = new QBCustomObject(Conversation.CLASS_NAME);
		customObject.put("participants", participants);
		customObject.put("name", name);
		customObject.put("avatar", avatarUrl);
		customObject.put("acceptedValues", accepted);
		customObject.put("unreadCounts", new ArrayList<String>());
		customObject.put("permissions", new ArrayList<String>());
		// The call is asynchronous: run returns before the object exists, and success or failure
		// is reported from the callback.
		QBCustomObjects.createObject(customObject, new QBCallback() {
			@Override
			public void onComplete(Result result, Object context) {
				onComplete(result);
			}

			@Override
			public void onComplete(Result result) {
				if (!result.isSuccess()) {
					failure("Could not create the conversation");
					return;
				}
				final Conversation conversation = new Conversation(((QBCustomObjectResult) result).getCustomObject());
				quickBlox.conversations.put(conversation.getCustomObjectId(), conversation);
				// Type 2 only notifies the other participants; it adds no message to the
				// conversation and sends no push. A null name goes as an empty body.
				quickBlox.sendMessage(2, name == null ? "" : name, conversation);
				Peldelix.mainHandler.post(new Runnable() {
					@Override
					public void run() {
						quickBlox.notifyDataSetChanged();
						if (onConversationListener != null) {
							onConversationListener.onConversation(conversation);
						}
					}
				});
				success("Conversation created, " + conversation.getCustomObjectId());
			}
		});
	}
}
