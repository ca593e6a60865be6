/*
 * Sends a push notification request with a message, a conversation id and a list of recipient user
 * GUIDs. The JSON body is sent as a CREATE to the pushnotifications endpoint. Only an HTTP 201
 * response counts as success.
 */
package com.peldelix.sdk.operations;

import com.peldelix.sdk.UI.notification.NotificationManager;
import com.peldelix.sdk.communication.Communication;
import com.peldelix.sdk.communication.PeldelixCommunication;
import com.peldelix.sdk.observers.CommunicationObserver;
import com.peldelix.sdk.operation.Operation;
import com.peldelix.sdk.util.Log;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushNotifications extends Operation {

	public List<String> users;
	public String message;
	public String conversationId;

	/**
	 * These defaults keep the body well formed when nothing is set: an empty guid_users array and
	 * empty strings for message and conversation_id.
	 */
	public PushNotifications() {
		this.users = new ArrayList<String>(0);
		this.message = "";
		this.conversationId = "";
	}

	@Override
	public void execute() {
		PeldelixCommunication communication = new PeldelixCommunication("pushnotifications");
		communication.setOperation(PeldelixCommunication.Operation.CREATE);
		try {
			JSONArray users = new JSONArray();
			// GUIDs are copied in list order; a null list throws NullPointerException here,
			// outside the JSON catch.
			for(String user : this.users) {
				users.put(user);
			}
			JSONObject json = new JSONObject();
			json.put("guid_users", users);
			json.put("message", this.message);
			json.put("conversation_id", this.conversationId);
			communication.setRequestBody(json.toString());
		} catch (JSONException e) {
			Log.e("Peldelix", e.getMessage(), e);
			// If the body can't be built, execute returns without sending anything and without
			// notifying any observer.
			return;
		}

		communication.setObserver(new CommunicationObserver(false) {

			@Override
			protected void onComplete(Communication communication) {
				// Any other status, including 200, is reported as failure.
				if (communication.getResponseCode() == HttpURLConnection.HTTP_CREATED) {
					callObserversOnSuccess();
				} else {
					callObserversOnFailure();
				}
			}

			@Override
			protected void onFailure(Communication communication) {
				callObserversOnFailure();
			}
		});
		communicator.submit(communication);
	}

	@Override
	public void notify(NotificationManager notificationManager) {

	}
}
