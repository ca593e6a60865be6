/*
 * Updates the session user's basic resource with a properties object, which is sent as a JSON
 * string inside the request body. The request runs through a direct call to run. Any completion
 * counts as success, whatever the response code.
 */
package com.peldelix.sdk.operations;

import com.peldelix.sdk.Session;
import com.peldelix.sdk.UI.notification.NotificationManager;
import com.peldelix.sdk.communication.Communication;
import com.peldelix.sdk.communication.PeldelixCommunication;
import com.peldelix.sdk.observers.CommunicationObserver;
import com.peldelix.sdk.operation.Operation;

import org.json.JSONException;
import org.json.JSONObject;

public class SetUserProperties extends Operation {

	/**
	 * Must be set before execute. Its toString output is stored under "properties", so {"a":1} is
	 * sent as {"properties":"{\"a\":1}"}.
	 */
	public JSONObject properties;

	@Override
	public void execute() {
		// The session must hold a user; the GUID is read without a has check.
		PeldelixCommunication communication = new PeldelixCommunication("users/" + session.get(Session.Entity.Type.USER).getGuid() + "/basic");
		communication.setOperation(PeldelixCommunication.Operation.UPDATE);
		JSONObject body = new JSONObject();
		try {
			body.put("properties", this.properties.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		communication.setRequestBody(body.toString());
		communication.setObserver(new CommunicationObserver(false) {

			@Override
			protected void onComplete(Communication communication) {
				// No response code is checked, so any completed request counts as success.
				callObserversOnSuccess();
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
