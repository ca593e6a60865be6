/*
 * Rewrites a conversation's name, avatar and participant list from a list of users, and then
 * either deletes it or saves it to QuickBlox. Each user's guid is mapped to a QuickBlox id through
 * the QuickBlox singleton. If the current user is no longer among the ids, the conversation is
 * dropped from the local map. An empty participant list deletes the stored custom object.
 * Otherwise the changed fields are sent, and once that succeeds, a message listing the members is
 * posted.
 */
package com.peldelix.sdk.quickblox;

import android.text.TextUtils;

import com.peldelix.sdk.resource.ResourceFactory;
import com.peldelix.sdk.resources.Entity;
import com.peldelix.sdk.resources.EntityBasic;
import com.peldelix.sdk.util.Blocker;
import com.peldelix.sdk.util.Log;
import com.quickblox.core.QBCallback;
import com.quickblox.core.result.Result;
import com.quickblox.module.custom.QBCustomObjects;

import java.util.ArrayList;

public class UpdateConversation extends Blocker.BlockerRunnable {

	private String imageUrl;
	private String groupName;
	private Conversation conversation;
	private ResourceFactory<Entity> peldelixUsers;

	/**
	 * The conversation is changed in place, so the caller's object shows the new values before the
	 * server call ends.
	 */
	public UpdateConversation(Conversation conversation, ResourceFactory<Entity> peldelixUsers, String imageUrl, String groupName) {
		this.conversation =  conversation;
		this.peldelixUsers = peldelixUsers;
		this.imageUrl = imageUrl;
		this.groupName = groupName;
	}

	@Override
	public void run() {
		// The names array and the id list are filled in the same pass, so index i of names belongs
		// to user i.
		String[] names = new String[peldelixUsers.size()];
		ArrayList<String> quickBloxUserIds = new ArrayList<String>();
		for(int i = 0; i < names.length; i++) {
			EntityBasic gambleUser = peldelixUsers.get(i).getEntityBasic();
			quickBloxUserIds.add(QuickBlox.getInstance().quickBloxIds.get(gambleUser.getGuid()));
			names[i] = gambleUser.getDisplayName();
		}
		conversation.setName(groupName);
		conversation.setAvatar(imageUrl);
		conversation.setParticipants(quickBloxUserIds);
		// If the current user's id is not in the new list, the conversation leaves the local map
		// before the server call, and notifyDataSetChanged then shows the change at once.
		if (!quickBloxUserIds.contains(QuickBlox.getInstance().quickBloxId)) {
			QuickBlox.getInstance().conversations.remove(conversation.getCustomObjectId());
		}
		QuickBlox.getInstance().notifyDataSetChanged();
		// With no users at all, the conversation is deleted rather than saved with an empty list.
		if(quickBloxUserIds.size() == 0) {
			QBCustomObjects.deleteObject(conversation.getCustomObject(), new QBCallback() {
				@Override
				public void onComplete(Result result, Object object) {
					// The two-argument overload just forwards to the one-argument form, so both
					// overloads end in the same success or failure report.
					Log.w(logTag, "Wrong QBCallback onComplete called, calling through");
					onComplete(result);
				}
				
				@Override
				public void onComplete(Result result) {
					if (result.isSuccess()) {
						success("QuickBlox Conversation deleted, "+conversation.getCustomObjectId());
					} else {
						failure("Could not delete QuickBlox Conversation, "+conversation.getCustomObjectId());
					}
				}
			});
		} else {
			// All six listed fields are sent in one request, including acceptedValues,
			// unreadCounts and permissions, which this class does not touch.
			conversation.sendFieldsToQuickBlox(new String[]{"name", "avatar", "participants", "acceptedValues", "unreadCounts", "permissions"}, new QBCallback() {
				@Override
				public void onComplete(Result result, Object object) {
					Log.w(logTag, "Wrong QBCallback onComplete called, calling through");
					onComplete(result);
				}
				
				@Override
				public void onComplete(Result result) {
					if (result.isSuccess()) {
						// The notice is only sent after the save succeeds. For a group "Team" with
						// members "alpha" and "beta", the text is "Team: alpha, beta".
						QuickBlox.getInstance().sendMessage(2, groupName + ": " + TextUtils.join(", ", names), conversation);
						success("QuickBlox Conversation updated, "+conversation.getCustomObjectId());
					} else {
						failure("Could not update QuickBlox Conversation, "+conversation.getCustomObjectId());
					}
				}
			});			
		}
	}

}
