/*
 * Lists all leaderboards of the session's game into leaderboards. execute reports failure at once
 * when the session holds no game. Otherwise it runs a read request on the game's leaderboards
 * path. The observer parses the whole response body into a ResourceFactory and reports failure on
 * a JSON or parsing error.
 */
package com.peldelix.sdk.operations;

import com.peldelix.sdk.Session;
import com.peldelix.sdk.UI.notification.NotificationManager;
import com.peldelix.sdk.communication.Communication;
import com.peldelix.sdk.communication.PeldelixCommunication;
import com.peldelix.sdk.observers.CommunicationObserver;
import com.peldelix.sdk.operation.Operation;
import com.peldelix.sdk.resource.ParsingException;
import com.peldelix.sdk.resource.ResourceFactory;
import com.peldelix.sdk.resources.Leaderboard;
import com.peldelix.sdk.util.Log;

import org.json.JSONException;

public class GetLeaderboards extends Operation {

	public ResourceFactory<Leaderboard> leaderboards;

	@Override
	public void notify(NotificationManager manager) {
	}

	@Override
	public void execute() {
		if (!session.has(Session.Entity.Type.GAME)) {
			callObserversOnFailure();
			return;
		}
		PeldelixCommunication communication = new PeldelixCommunication("games/" + session.get(Session.Entity.Type.GAME).getGuid() + "/leaderboards");
		communication.setOperation(PeldelixCommunication.Operation.READ);
		// A fixed body; unlike GetLeaderboard it sends a single number for limit rather than an
		// [offset, count] pair.
		communication.setRequestBody("{\"limit\":0}");
		communication.setObserver(new CommunicationObserver(false) {
			@Override
			protected void onComplete(Communication communication) {
				try {
                    // Set only on a successful parse and before success is reported, so success
                    // listeners can read it.
                    GetLeaderboards.this.leaderboards = new ResourceFactory<Leaderboard>(Leaderboard.class, communication.getResponseBodyAsJSONObject());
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
		communication.run();
	}
}
