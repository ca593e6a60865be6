/*
 * Registers a push notification token for the current user by posting token and language to
 * users/pushnotifications. execute sends only when the session holds both a game and a user.
 * Otherwise, or when the request fails or returns a status other than 200 or 201, it calls
 * queue(). serialize and deserialize carry token and language for the queue, but execute replaces
 * language with the current localisation code before each send.
 */
package com.peldelix.sdk.operations;

import com.peldelix.sdk.Session;
import com.peldelix.sdk.UI.notification.NotificationManager;
import com.peldelix.sdk.communication.Communication;
import com.peldelix.sdk.communication.PeldelixCommunication;
import com.peldelix.sdk.observers.CommunicationObserver;
import com.peldelix.sdk.operation.QueueableOperation;
import com.peldelix.sdk.strings.Localisation;
import com.peldelix.sdk.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class UserPushNotifications extends QueueableOperation {

	/**
	 * With empty defaults, serialize writes both keys unless a caller sets a field to null;
	 * deserialize requires both keys.
	 */
	public String token = "";
	public String language = "";

	@Override
	public int getOperationType() {
		return PUSH_NOTIFICATIONS;
	}

	@Override
	public String serialize() throws JSONException {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("token", token);
		jsonObject.put("language", language);
		return jsonObject.toString();
	}

	@Override
	public void deserialize(String jsonString) throws JSONException {
		JSONObject jsonObject = new JSONObject(jsonString);
		this.token = jsonObject.getString("token");
		this.language = jsonObject.getString("language");
	}

	@Override
	public void notify(NotificationManager notificationManager) {
	}

	@Override
	public void execute() {
		Session session = Session.getInstance();

		if (session.has(Session.Entity.Type.GAME) && session.has(Session.Entity.Type.USER)) {
			PeldelixCommunication communication = new PeldelixCommunication("users/pushnotifications");
			communication.setOperation(PeldelixCommunication.Operation.CREATE);

			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("token", token);
				// Language is refreshed at send time, so a value restored by deserialize is
				// overwritten. The field itself is updated, so a later serialize writes the new
				// code.
				language = Localisation.getLanguageCode();
				jsonObject.put("language", language);

				communication.setRequestBody(jsonObject.toString());
			}  catch (JSONException exception) {
				Log.e("Peldelix", exception.getMessage(), exception);
				// A JSON error is logged and the method returns without queuing or notifying
				// observers, so this registration is not sent.
				return;
			}

			communication.setObserver(new CommunicationObserver(false) {
				@Override
				protected void onFailure(Communication communication) {
					queue();
				}

				@Override
				protected void onComplete(Communication communication) {
					// A completed request with status 200 or 201 does nothing further. Observers
					// are not called on any outcome.
					if (communication.getResponseCode() != 200 && communication.getResponseCode() != 201) {
						queue();
					}
				}
			});

			communicator.submit(communication);
		} else {
			queue();
		}
	}
}
