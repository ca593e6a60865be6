/*
 * Follows or unfollows an entity by sending a CREATE or DELETE communication to following, with
 * the entity in a JSON body, and reports the outcome to the operation's observers. Success is
 * decided by a responseCode field read from the response body, not from the HTTP status.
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

public class ToggleFollow extends Operation {
	public String entity;

	/**
	 * Current state: true sends DELETE to unfollow, false sends CREATE to follow.
	 */
	public boolean isFollowed;

	@Override
	public void notify(NotificationManager notificationManager){}

	@Override
	public void execute() {
		try {
			PeldelixCommunication communication = new PeldelixCommunication("following");

			communication.setOperation(isFollowed ? PeldelixCommunication.Operation.DELETE : PeldelixCommunication.Operation.CREATE);


			JSONObject body = new JSONObject();
			body.put("entity", entity);
			communication.setRequestBody(body.toString());

			communication.setObserver(new CommunicationObserver(false) {
				@Override
				protected void onFailure(Communication communication) {
					callObserversOnFailure();
				}

				@Override
				protected void onComplete(Communication communication) {
					try {
						// A body without an integer responseCode throws JSONException, which is
						// reported as failure. Only 200 or 201 count as success.
						int responseCode = communication.getResponseBodyAsJSONObject().getInt("responseCode");
						if (responseCode == 200 || responseCode == 201) {
							callObserversOnSuccess();
						} else {
							callObserversOnFailure();
						}
					} catch (JSONException exception) {
						Log.e("Peldelix", exception.getMessage(), exception);
						callObserversOnFailure();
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
