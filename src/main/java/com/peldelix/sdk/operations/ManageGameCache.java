/*
 * Refreshes the session game's record, achievements and leaderboards. All three READs skip cache
 * reads and are submitted together. execute then blocks on each Future in turn, so success comes
 * only after all three return, and failure comes if any wait throws. With no game in the session,
 * failure is signalled at once.
 */
package com.peldelix.sdk.operations;

import com.peldelix.sdk.Session;
import com.peldelix.sdk.UI.notification.NotificationManager;
import com.peldelix.sdk.communication.PeldelixCommunication;
import com.peldelix.sdk.operation.Operation;
import com.peldelix.sdk.util.Log;

import java.util.concurrent.Future;

public class ManageGameCache extends Operation {

	@Override
	public void execute() {
		if (session.has(Session.Entity.Type.GAME)) {
			// Store game details in cache for easier retrieval later
			PeldelixCommunication refreshGame = new PeldelixCommunication("games/" + session.get(Session.Entity.Type.GAME).getGuid());
			refreshGame.setOperation(PeldelixCommunication.Operation.READ);
			// With cache reads off, the request can't be answered from a stored copy.
			refreshGame.setUseCacheRead(false);
			Future<?> future1 = communicator.submit(refreshGame);

			PeldelixCommunication refreshAchievements = new PeldelixCommunication("games/" + session.get(Session.Entity.Type.GAME).getGuid() + "/achievements");
			refreshAchievements.setOperation(PeldelixCommunication.Operation.READ);
			refreshAchievements.setUseCacheRead(false);
			Future<?> future2 = communicator.submit(refreshAchievements);

			PeldelixCommunication refreshLeaderboards = new PeldelixCommunication("games/" + session.get(Session.Entity.Type.GAME).getGuid() + "/leaderboards");
			refreshLeaderboards.setOperation(PeldelixCommunication.Operation.READ);
			refreshLeaderboards.setUseCacheRead(false);
			Future<?> future3 = communicator.submit(refreshLeaderboards);

			try {
				// These waits block whichever thread called execute. No response codes are
				// checked, so any request that finishes without throwing counts as done.
				future1.get();
				future2.get();
				future3.get();
				callObserversOnSuccess();
			} catch (Exception e) {
				Log.e("Peldelix exception", e.getMessage(), e);
				callObserversOnFailure();
			}
		} else {
			callObserversOnFailure();
		}
	}

	@Override
	public void notify(NotificationManager notificationManager) {

	}
}
