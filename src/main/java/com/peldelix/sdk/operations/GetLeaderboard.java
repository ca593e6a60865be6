/*
 * Reads one leaderboard of the session's game, named by suffix, with a window of entries set by
 * offset and count. execute reports failure at once when the session has no game. Otherwise it
 * sends {"limit":[offset,count]} as a read request, and the observer keeps the first resource
 * parsed from the response body. There is no constructor, so callers set suffix, offset and count
 * before calling execute.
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetLeaderboard extends Operation {

	public Leaderboard leaderboard;

	/**
	 * Appended to the path as it stands; a null suffix puts the text "null" into the path.
	 */
	public String suffix;

	/**
	 * Index of the first entry in the window; with the defaults the request body is
	 * {"limit":[0,25]}.
	 */
	public int offset = 0;

	public int count = 25;

	@Override
	public void notify(NotificationManager manager) {
	}

	@Override
	public void execute() {
		// Without a game there is no path to build, so observers get failure and no request is
		// sent.
		if (!session.has(Session.Entity.Type.GAME)) {
			callObserversOnFailure();
			return;
		}
		PeldelixCommunication communication = new PeldelixCommunication("games/" + session.get(Session.Entity.Type.GAME).getGuid() + "/leaderboards/" + this.suffix);
		communication.setOperation(PeldelixCommunication.Operation.READ);
		try {
			JSONObject json = new JSONObject();
			JSONArray limit = new JSONArray();
			limit.put(this.offset);
			limit.put(this.count);
			json.put("limit", limit);
			communication.setRequestBody(json.toString());
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
		communication.setObserver(new CommunicationObserver (false) {
			@Override
			protected void onComplete(Communication communication) {
				try {
					// Only the first resource parsed from the response is kept.
					GetLeaderboard.this.leaderboard = new ResourceFactory<Leaderboard>(Leaderboard.class, communication.getResponseBodyAsJSONObject()).get(0);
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
