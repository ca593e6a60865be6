/*
 * Clears the notification counter by sending a DELETE to notifications/counter through a direct
 * call to run. A 200 or 201 response is success.
 */
package com.peldelix.sdk.operations;

import com.peldelix.sdk.UI.notification.NotificationManager;
import com.peldelix.sdk.communication.Communication;
import com.peldelix.sdk.communication.PeldelixCommunication;
import com.peldelix.sdk.observers.CommunicationObserver;
import com.peldelix.sdk.operation.Operation;

import java.net.HttpURLConnection;

public class ResetNotificationCounter extends Operation {

	@Override
	public void execute() {
		PeldelixCommunication updateNotifications = new PeldelixCommunication("notifications/counter");
		updateNotifications.setOperation(PeldelixCommunication.Operation.DELETE);
		updateNotifications.setObserver(new CommunicationObserver(false) {

			@Override
			protected void onComplete(Communication communication) {
				if (communication.getResponseCode() == HttpURLConnection.HTTP_OK
						|| communication.getResponseCode() == HttpURLConnection.HTTP_CREATED) {
					callObserversOnSuccess();
				} else {
					// Other codes go through onFailure, so a bad status and a failed request
					// notify observers the same way.
					this.onFailure(communication);
				}
			}

			@Override
			protected void onFailure(Communication communication) {
				callObserversOnFailure();
			}
		});
		updateNotifications.run();
	}

	@Override
	public void notify(NotificationManager notificationManager) {

	}

}
