/*
 * Reads one page of users for a GUID: the users someone follows, their followers, or the users who
 * liked an activity. execute picks the path from list and sends a READ whose body carries the
 * offset and a fixed page size of 20. On completion it stores the parsed entities in users. It
 * calls the communication's run directly instead of submitting it to the communicator.
 */
package com.peldelix.sdk.operations;

import com.peldelix.sdk.UI.notification.NotificationManager;
import com.peldelix.sdk.communication.Communication;
import com.peldelix.sdk.communication.PeldelixCommunication;
import com.peldelix.sdk.observers.CommunicationObserver;
import com.peldelix.sdk.operation.Operation;
import com.peldelix.sdk.resource.ParsingException;
import com.peldelix.sdk.resource.ResourceFactory;
import com.peldelix.sdk.resources.Entity;
import com.peldelix.sdk.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetUserList extends Operation {

	/**
	 * Sent as the first element of the limit array; offset 40 produces the body {"limit":[40,20]}.
	 */
	public int offset = 0;

	/**
	 * Holds a user GUID for FOLLOWING and FOLLOWERS, and an activity GUID for LIKERS.
	 */
	public String guid;

	public UserListType list;

	public ResourceFactory<Entity> users;

	private String uri;

	public enum UserListType {
		FOLLOWING, FOLLOWERS, LIKERS,
	}

	@Override
	public void execute() {
		// list must be set; a null value throws NullPointerException at this switch.
		switch (this.list) {
		case FOLLOWERS:
			this.uri = "users/" + this.guid + "/followers/users";
			break;
		case FOLLOWING:
			this.uri = "users/" + this.guid + "/following/users";
			break;
		case LIKERS:
			this.uri = "activities/" + this.guid + "/likes";
			break;
		}

		PeldelixCommunication communication = new PeldelixCommunication(this.uri);
		communication.setOperation(PeldelixCommunication.Operation.READ);
		try {
			JSONObject body = new JSONObject();
			JSONArray limit = new JSONArray();
			limit.put(this.offset);
			limit.put(20);
			body.put("limit", limit);
			communication.setRequestBody(body.toString());
		} catch (JSONException e) {
			// A JSONException here leaves execute as an unchecked exception, before any observer
			// is attached.
			throw new RuntimeException(e);
		}
		communication.setObserver(new CommunicationObserver(false) {

			@Override
			protected void onComplete(Communication communication) {
				try {
					// Replaces the previous page entirely; a failed run leaves it untouched.
					users = new ResourceFactory<Entity>(Entity.class, communication.getResponseBodyAsJSONObject());
					callObserversOnSuccess();
				} catch (JSONException e) {
					Log.e(this.getClass().getSimpleName(), e.getMessage(), e);
					callObserversOnFailure();
				} catch (ParsingException e) {
					Log.e(this.getClass().getSimpleName(), e.getMessage(), e);
					callObserversOnFailure();
				}
			}

			@Override
			protected void onFailure(Communication communication) {
				callObserversOnFailure();
			}
		});

		communication.run();
	}

	@Override
	public void notify(NotificationManager notificationManager) {

	}
}
