/*
 * Flips the read status of a notification by sending an UPDATE to notifications/<id>/basic with
 * the opposite status value. It then reports HTTP 200 or 201 as success and anything else as
 * failure to the operation's observers.
 */
package com.peldelix.sdk.operations;

import com.peldelix.sdk.UI.notification.NotificationManager;
import com.peldelix.sdk.communication.Communication;
import com.peldelix.sdk.communication.PeldelixCommunication;
import com.peldelix.sdk.observers.CommunicationObserver;
import com.peldelix.sdk.operation.Operation;
import com.peldelix.sdk.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class ToggleRead extends Operation {

	public String id;

	/**
	 * Current status as text; only the exact string "1" counts as set.
	 */
	public String status;

	@Override
	public void notify(NotificationManager notificationManager){}

	@Override
	public void execute() {
		PeldelixCommunication communication = new PeldelixCommunication("notifications/" + id + "/basic");
		communication.setOperation(PeldelixCommunication.Operation.UPDATE);

		JSONObject body = new JSONObject();

		try {
			// Sends the inverse: "1" gives 0, while "0", null or any other value gives 1.
			body.put("status", "1".equals(status) ? 0 : 1);
			communication.setRequestBody(body.toString());

			communication.setObserver(new CommunicationObserver(false) {
				@Override
				protected void onFailure(Communication communication) {
					callObserversOnFailure();
				}

				@Override
				protected void onComplete(Communication communication) {
					if (communication.getResponseCode() == 200 || communication.getResponseCode() == 201) {
						callObserversOnSuccess();
					} else {
						// Non-success codes reuse onFailure, so observers see a single failure
						// path.
						onFailure(communication);
					}
				}
			});

			communication.run();
		} catch (JSONException exception) {
			Log.e("Peldelix", exception.getMessage(), exception);
			callObserversOnFailure();
		}
	}
}
