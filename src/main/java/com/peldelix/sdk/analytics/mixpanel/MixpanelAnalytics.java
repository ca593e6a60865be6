/*
 * Sends SDK analytics to Mixpanel through one MixpanelAPI instance and keeps that instance's
 * identity and super properties in step with the session. The constructor sets up the instance,
 * registers fixed super properties, and subscribes to session entity changes. A game change starts
 * a CheckGameInfo operation, and its success registers game and developer super properties. A user
 * change either switches to a random anonymous id or, after a CheckUserInfo operation succeeds, to
 * the user's GUID. The track and increment methods forward straight to the same instance.
 */
package com.peldelix.sdk.analytics.mixpanel;

import android.content.Context;

import com.peldelix.sdk.Peldelix;
import com.peldelix.sdk.PeldelixBuildConfig;
import com.peldelix.sdk.Session;
import com.peldelix.sdk.analytics.Analytics;
import com.peldelix.sdk.analytics.AnalyticsProvider;
import com.peldelix.sdk.observers.EntityChangedObserver;
import com.peldelix.sdk.observers.OperationObserver;
import com.peldelix.sdk.operation.OperationBase;
import com.peldelix.sdk.operation.OperationHandler;
import com.peldelix.sdk.operations.CheckGameInfo;
import com.peldelix.sdk.operations.CheckUserInfo;
import com.peldelix.sdk.resources.EntityBasic;
import com.peldelix.sdk.util.Log;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class MixpanelAnalytics implements Analytics {

	private MixpanelAPI mixpanel;

	/**
	 * Flush interval in milliseconds handed to MixpanelAPI.setFlushInterval, so queued events are
	 * sent roughly every 10 seconds.
	 */
	private static final long MIXPANEL_FLUSH_INTERVAL = 10000l;

	/**
	 * Read only by the constructor, so a new value affects only instances created after the
	 * change.
	 */
	public static String MIXPANEL_TOKEN;

	/*
	 * Sets the Mixpanel token according to the Peldelix API environment for
	 * which the build was requested. But can be overwritten directly
	 */
	static {
		if (PeldelixBuildConfig.isMasterEnvironment()) {
			MIXPANEL_TOKEN = "YOUR_MIXPANEL_LIVE_TOKEN";
		} else {
			MIXPANEL_TOKEN = "YOUR_MIXPANEL_STANDBY_TOKEN";
		}
	}

	public MixpanelAnalytics(Context applicationContext) {
		mixpanel = MixpanelAPI.getInstance(applicationContext, MIXPANEL_TOKEN);
		// People calls are tied to the same distinct id that events use, so the increment method
		// updates the profile of whoever is currently tracked.
		mixpanel.getPeople().identify(mixpanel.getDistinctId());
		MixpanelAPI.setFlushInterval(applicationContext,
				MIXPANEL_FLUSH_INTERVAL);
		// Once-only registration keeps any value Mixpanel already stored for these keys, so later
		// launches do not overwrite them.
		registerSuperPropertiesOnce(applicationContext);

		Session.addEntityChangedObserver(new EntityChangedObserver(true) {

			@Override
			public void onEntityChanged(Session.Entity.Type type,
					Session.Entity oldEntity, Session.Entity newEntity) {
				// Game info is fetched asynchronously; until it succeeds, events carry whatever
				// game super properties were registered before.
				if (type == Session.Entity.Type.GAME) {
					CheckGameInfo operation = new CheckGameInfo();
					operation.setObserver(new OperationObserver(false) {

						@Override
						protected void onSuccess(OperationBase operation) {
							EntityBasic game = ((CheckGameInfo) operation).game;
							EntityBasic developer = ((CheckGameInfo) operation).developer;
							registerSuperPropertiesForGame(game, developer);
						}

						// Failures are ignored, so a failed lookup leaves the previous super
						// properties or identity in place.
						@Override
						protected void onFailure(OperationBase operation) {
						}
					});
					OperationHandler.getInstance().sendOperation(operation);
				} else if (type == Session.Entity.Type.USER) {
					// With no new user entity, events move to a fresh random distinct id, so later
					// events are not attributed to the previous user's GUID.
					if (newEntity == null) {
						mixpanel.identify(UUID.randomUUID().toString());
						mixpanel.getPeople()
								.identify(mixpanel.getDistinctId());
					} else {
						CheckUserInfo operation = new CheckUserInfo();
						operation.setObserver(new OperationObserver(false) {

							@Override
							protected void onSuccess(OperationBase operation) {
								String userGuid = ((CheckUserInfo) operation).user
										.getEntityBasic().getGuid();
								// Events and People updates both switch to the user's GUID, so the
								// two stay on one id.
								mixpanel.identify(userGuid);
								mixpanel.getPeople().identify(userGuid);
							}

							@Override
							protected void onFailure(OperationBase operation) {
							}
						});
						OperationHandler.getInstance().sendOperation(operation);
					}
				}

			}
		});

	}

	private void registerSuperPropertiesOnce(Context applicationContext) {
		JSONObject superProperties = new JSONObject();
		try {
			superProperties.put("app_platform", "Android");
			superProperties.put("peldelix_sdk", AnalyticsProvider.sdk);
			superProperties.put("peldelix_sdk_version", Peldelix.VERSION);
			// The country comes from the device locale's country code, for example "US".
			superProperties.put("country", applicationContext.getResources()
					.getConfiguration().locale.getCountry());
			mixpanel.registerSuperPropertiesOnce(superProperties);
		} catch (JSONException e) {
			Log.e("Failed to add Super Property", e.getMessage());
		}

	}

	private void registerSuperPropertiesForGame(EntityBasic game,
			EntityBasic developer) {
		JSONObject superProperties = new JSONObject();
		try {
			superProperties.put("app_id", game.getGuid());
			superProperties.put("app_name", game.getDisplayName());
			superProperties.put("app_developer_id", developer.getGuid());
			superProperties.put("app_developer_name", developer.getDisplayName());
			// Unlike the once-only call, this overwrites, so switching games replaces the earlier
			// app_* values.
			mixpanel.registerSuperProperties(superProperties);
		} catch (JSONException e) {
			Log.e("Failed to add Super Property", e.getMessage());
		}
	}

	@Override
	public void track(String eventName, JSONObject eventProperties) {
		mixpanel.track(eventName, eventProperties);

	}

	@Override
	public void track(String eventName, String eventPropertiesString) {
		try {
			// A string that is not valid JSON is logged and the event is dropped, rather than sent
			// without properties.
			JSONObject eventProperties = new JSONObject(eventPropertiesString);
			mixpanel.track(eventName, eventProperties);
		} catch (JSONException e) {
			Log.e("Peldelix", e.getMessage(), e);
		}

	}

	@Override
	public void increment(String analyticsPropertyName) {
		// Adds 1 to the numeric People property of the currently identified profile.
		mixpanel.getPeople().increment(analyticsPropertyName, 1);

	}

	@Override
	public String getDistinctId() {
		return mixpanel.getDistinctId();
	}

}
