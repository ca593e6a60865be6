/*
 * Refreshes the signed-in user's record, then the session game's achievements, strictly in that
 * order. The user READ is submitted first. Only when it completes does its observer submit the
 * achievements READ and wait on that Future before signalling success. Both a user and a game must
 * be in the session, or failure is signalled at once.
 */
package com.peldelix.sdk.operations;

import com.peldelix.sdk.Session;
import com.peldelix.sdk.UI.notification.NotificationManager;
import com.peldelix.sdk.communication.Communication;
import com.peldelix.sdk.communication.PeldelixCommunication;
import com.peldelix.sdk.observers.CommunicationObserver;
import com.peldelix.sdk.operation.Operation;
import com.peldelix.sdk.util.Log;

import java.util.concurrent.Future;

public class ManageUserCache extends Operation {

	@Override
	public void execute() {
		if (session.has(Session.Entity.Type.USER) && session.has(Session.Entity.Type.GAME)) {
			// Store user details in cache for easier retrieval later
			PeldelixCommunication refreshUser = new PeldelixCommunication("users/" + Session.getInstance().get(Session.Entity.Type.USER).getGuid());
			refreshUser.setOperation(PeldelixCommunication.Operation.READ);
			refreshUser.setUseCacheRead(false);
			refreshUser.setObserver(new CommunicationObserver(false) {

				@Override
				protected void onComplete(Communication object) {
					try {
						PeldelixCommunication refreshAchievements = new PeldelixCommunication("games/" + session.get(Session.Entity.Type.GAME).getGuid() + "/achievements");
						refreshAchievements.setOperation(PeldelixCommunication.Operation.READ);
						refreshAchievements.setUseCacheRead(false);
						Future<?> future = communicator.submit(refreshAchievements);
						// Blocks inside the user request's completion callback until the
						// achievements request finishes; any exception from the wait is logged and
						// reported as failure.
						future.get();
						callObserversOnSuccess();
					} catch (Exception e) {
						Log.e("Peldelix Exception", e.getMessage(), e);
						callObserversOnFailure();
					}
				}

				@Override
				protected void onFailure(Communication object) {
					// If the user refresh fails, the achievements request is never sent.
					callObserversOnFailure();
				}
			});
			communicator.submit(refreshUser);
		} else {
			callObserversOnFailure();
		}
	}

	@Override
	public void notify(NotificationManager notificationManager) {

	}
}
