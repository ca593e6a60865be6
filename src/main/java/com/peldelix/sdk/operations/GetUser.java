/*
 * Fetches one user by GUID from the users endpoint. The first parsed entity is stored in user
 * before success is signalled, while parse or request errors signal failure instead. Callers set
 * guid before calling execute.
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

import org.json.JSONException;

public class GetUser extends Operation {

	/**
	 * Appended to the path as is; a null value gives the path "users/null".
	 */
	public String guid;

	/**
	 * Holds the result after a successful run; a failed run leaves any earlier value in place.
	 */
	public Entity user;

	@Override
	public void execute() {
		PeldelixCommunication communication = new PeldelixCommunication("users/" + this.guid);
		communication.setPreferCache(true);
		communication.setObserver(new CommunicationObserver(false) {

			@Override
			protected void onComplete(Communication communication) {
				try {
					ResourceFactory<Entity> entity = new ResourceFactory<Entity>(Entity.class, communication.getResponseBodyAsJSONObject());
					// Only the first entity of the response is kept, even if more are returned.
					GetUser.this.user = entity.get(0);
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
		communicator.submit(communication);
	}

	@Override
	public void notify(NotificationManager notificationManager) {

	}
}
