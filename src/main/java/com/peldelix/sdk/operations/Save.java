/*
 * Uploads a save-game payload for the session's game, or puts it in the operation queue when it
 * can't be sent. As a QueueableOperation it serializes id and data to JSON, so a queued save can
 * be rebuilt later with deserialize. execute queues the save when the game or user is missing, the
 * request fails, or the API code is neither 200 nor 201. notify adds a fixed "Gameplay saved"
 * notification.
 */
package com.peldelix.sdk.operations;

import com.peldelix.sdk.Session;
import com.peldelix.sdk.UI.notification.NotificationManager;
import com.peldelix.sdk.UI.notifications.SaveNotification;
import com.peldelix.sdk.communication.Communication;
import com.peldelix.sdk.communication.PeldelixCommunication;
import com.peldelix.sdk.observers.CommunicationObserver;
import com.peldelix.sdk.operation.QueueableOperation;
import com.peldelix.sdk.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class Save extends QueueableOperation {

	/**
	 * An empty id posts to the saves collection; a non-empty id such as "slot1" adds "/slot1" to
	 * the path.
	 */
	public String id;
	public String data;

	public Save() {
		this.id = "";
		this.data = "";
	}

	@Override
	public int getOperationType() {
		return SAVE;
	}

	@Override
	public String serialize() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("id", this.id);
		json.put("data", this.data);
		return json.toString();
	}

	@Override
	public void deserialize(String s) throws JSONException {
		JSONObject json = new JSONObject(s);
		this.id = json.getString("id");
		this.data = json.getString("data");
	}

	@Override
	public void execute() {
		Session session = Session.getInstance();
		if (session.has(Session.Entity.Type.GAME) && session.has(Session.Entity.Type.USER)) {
			// The path is built from the session's game entity object itself, with no getGuid
			// call.
			PeldelixCommunication communication = new PeldelixCommunication("games/" + session.get(Session.Entity.Type.GAME) + "/saves" + (this.id.length() > 0?"/" + this.id:""));
			communication.setOperation(PeldelixCommunication.Operation.CREATE);
			try {
				JSONObject body = new JSONObject();
				body.put("data", data);
				communication.setRequestBody(body.toString());
			} catch (JSONException e) {
				Log.e("Peldelix", e.getMessage(), e);
				// If the body can't be built, the save is logged and dropped without being queued.
				return;
			}
			communication.setObserver(new CommunicationObserver(false) {

				@Override
				protected void onComplete(Communication communication) {
					// Uses getApiResponseCode, not the getResponseCode used by the other
					// operations. A 200 or 201 does nothing more here: no observers are called and
					// nothing is queued.
					int responseCode = ((PeldelixCommunication) communication).getApiResponseCode();
					if (responseCode != 200 && responseCode != 201) {
						queue();
					}
				}

				@Override
				protected void onFailure(Communication communication) {
					queue();
				}

			});
			communicator.submit(communication);
		} else {
			queue();
		}
	}

	@Override
	public void notify(NotificationManager notificationManager) {
		SaveNotification notification = new SaveNotification("Gameplay saved", "Your game progress has been saved!", null);
		notificationManager.add(notification);
	}

}
