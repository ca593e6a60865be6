/*
 * Submits a non-negative score to one leaderboard of the session's game, and builds an in-app
 * notification for it. execute sends the score only when the session holds both a game and a user.
 * Otherwise, or when the request fails, it calls queue(); serialize and deserialize carry only
 * leaderboard and score for that queue. notify runs on its own path: it sends a GetLeaderboards
 * operation and, when that succeeds, adds a ScoreNotification for each fetched leaderboard whose
 * dev id matches. Negative scores are dropped by both paths without queuing or notifying
 * observers.
 */
package com.peldelix.sdk.operations;

import android.text.TextUtils;
import android.view.View;

import com.peldelix.sdk.Peldelix;
import com.peldelix.sdk.Session;
import com.peldelix.sdk.UI.ContentView;
import com.peldelix.sdk.UI.LegacyLayer;
import com.peldelix.sdk.UI.SlidingScreen;
import com.peldelix.sdk.UI.notification.Notification;
import com.peldelix.sdk.UI.notification.NotificationManager;
import com.peldelix.sdk.UI.notifications.ScoreNotification;
import com.peldelix.sdk.Utilities;
import com.peldelix.sdk.communication.Communication;
import com.peldelix.sdk.communication.PeldelixCommunication;
import com.peldelix.sdk.observers.CommunicationObserver;
import com.peldelix.sdk.observers.OperationObserver;
import com.peldelix.sdk.operation.OperationBase;
import com.peldelix.sdk.operation.OperationHandler;
import com.peldelix.sdk.operation.QueueableOperation;
import com.peldelix.sdk.resource.ResourceFactory;
import com.peldelix.sdk.resources.Leaderboard;
import com.peldelix.sdk.resources.LeaderboardBasic;
import com.peldelix.sdk.util.Log;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SubmitScore extends QueueableOperation {

	/**
	 * Leaderboard dev id. It is used as a path segment in the request, to match fetched
	 * leaderboards in notify, and to compare against the open leaderboard view.
	 */
	public String leaderboard;
	public int score;

	@Override
	public int getOperationType() {
		return SUBMIT_SCORE;
	}

	@Override
	public String serialize() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("leaderboard", leaderboard);
		json.put("score", score);
		return json.toString();
	}

	@Override
	public void deserialize(String jsonString) throws JSONException {
		JSONObject json = new JSONObject(jsonString);
		leaderboard = json.getString("leaderboard");
		// Both keys must be present; a missing one makes getString or getInt throw JSONException.
		score = json.getInt("score");
	}

	@Override
	public void notify(NotificationManager notificationManager) {
		if (isScoreValid()) {

			GetLeaderboards getLeaderboards = new GetLeaderboards();

			getLeaderboards.setObserver(new OperationObserver(false) {
				@Override
				protected void onSuccess(OperationBase op) {
					ResourceFactory<Leaderboard> leaderboards = ((GetLeaderboards) op).leaderboards;

					for (Leaderboard l : leaderboards) {
						// Matching ignores case, so "Level1" matches a fetched "level1". Every
						// matching entry adds its own notification.
						if (l.getLeaderboardBasic().getDevIdString().equalsIgnoreCase(leaderboard)) {
							// Time-format leaderboards show the score through
							// Utilities.getDurationString. Others show the plain number, so 1500
							// appears as "1500".
							Notification notification = new ScoreNotification("New score saved!", l
									.getLeaderboardBasic().getFormat() == LeaderboardBasic.Format.time ? Utilities
									.getDurationString(score) : String.valueOf(score));
							notification.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									Map<String, String> params = new HashMap<String, String>(1);
									// The click opens the social bar with this leaderboard's id
									// passed under the key leaderboardId.
									params.put("leaderboardId", leaderboard);
									Peldelix.getInstance().openSocialBarView(4, params);
								}
							});
							notificationManager.add(notification);
						}
					}
				}

				// A failed lookup adds no notification.
				@Override
				protected void onFailure(OperationBase op) {
				}
			});

			OperationHandler.getInstance().sendOperation(getLeaderboards);
		}
	}

	@Override
	public void execute() {
		if (isScoreValid()) {
			if (session.has(Session.Entity.Type.GAME) && session.has(Session.Entity.Type.USER)) {

				// The path is games/<game guid>/leaderboards/<leaderboard>/progress, which is why
				// both session entities are checked first.
				PeldelixCommunication communication = new PeldelixCommunication("games/"
						+ session.get(Session.Entity.Type.GAME).getGuid() + "/leaderboards/" + leaderboard
						+ "/progress");
				communication.setOperation(PeldelixCommunication.Operation.CREATE);

				// The body is built by concatenation; a score of 1500 gives {"score":1500}.
				String body = "{\"score\":" + score + "}";
				communication.setRequestBody(body);

				communication.setObserver(new CommunicationObserver(false) {
					@Override
					protected void onFailure(Communication communication) {
						queue();
					}

					@Override
					protected void onComplete(Communication communication) {
						// The response code is not inspected. On completion the open leaderboard
						// view is refreshed only if it shows this same leaderboard, compared with
						// case, unlike the match in notify. Any exception while reaching the UI is
						// logged instead of propagated.
						try {
							SlidingScreen screen = LegacyLayer.getInstance().socialBar;

							ContentView contentView = screen.getCurrentContentView();

							if (contentView != null && contentView instanceof com.peldelix.sdk.UI.content.Leaderboard) {
								com.peldelix.sdk.UI.content.Leaderboard leaderboardView = (com.peldelix.sdk.UI.content.Leaderboard) contentView;
								if (TextUtils.equals(leaderboardView.devIdString, leaderboard)) {
									leaderboardView.refresh();
								}
							}
						} catch (Exception exception) {
							Log.e("SubmitScore", exception.getClass().getSimpleName(), exception);
						}
					}
				});

				communication.run();
			} else {
				// Without a game or a user the operation is queued rather than sent.
				queue();
			}
		}
	}

	private boolean isScoreValid() {
		return score >= 0;
	}
}
