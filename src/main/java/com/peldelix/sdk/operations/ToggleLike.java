/*
 * Likes or unlikes an activity by sending CREATE or DELETE to activities/<id>/likes with no body.
 * An HTTP 200 or 201 is reported as success to the operation's observers and any other result as
 * failure.
 */
package com.peldelix.sdk.operations;

import com.peldelix.sdk.UI.notification.NotificationManager;
import com.peldelix.sdk.communication.Communication;
import com.peldelix.sdk.communication.PeldelixCommunication;
import com.peldelix.sdk.observers.CommunicationObserver;
import com.peldelix.sdk.operation.Operation;

public class ToggleLike extends Operation {

	public String id;

	/**
	 * true means the activity is already liked, so DELETE is sent; false sends CREATE.
	 */
	public boolean liked;

	@Override
	public void notify(NotificationManager notificationManager) {
	}

	@Override
	public void execute() {
		PeldelixCommunication communication = new PeldelixCommunication("activities/" + id + "/likes");
		communication.setOperation(liked ? PeldelixCommunication.Operation.DELETE : PeldelixCommunication.Operation.CREATE);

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
					// Other status codes go through onFailure, so both failure paths end in
					// callObserversOnFailure.
					onFailure(communication);
				}
			}
		});

		communication.run();
	}
}
