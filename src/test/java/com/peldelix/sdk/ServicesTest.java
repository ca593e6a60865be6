/*
 * Tests SDK services beyond plain API reads. It checks Mixpanel events read back from Mixpanel's
 * local database, and push notifications handed to the GCM receiver and then opened through the
 * game activity. It also covers identity checks through a plugin the game registers and through
 * the Facebook web flow, the Spanish menu, a restart that keeps the player logged in, and push
 * tokens sent only for games with pushes enabled. Screen checks use the social bar's current
 * content view and the text helpers of SocialScreensTest.
 */
package com.peldelix.sdk;

import static com.peldelix.sdk.SocialScreensTest.texts;
import static com.peldelix.sdk.SocialScreensTest.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.webkit.WebView;

import com.peldelix.sdk.UI.ContentView;
import com.peldelix.sdk.UI.LegacyLayer;
import com.peldelix.sdk.UI.content.Activity;
import com.peldelix.sdk.UI.content.UserProfile;
import com.peldelix.sdk.gcm.GcmBroadcastReceiver;
import com.peldelix.sdk.plugins.AuthPlugin;
import com.peldelix.sdk.plugins.AuthPluginUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowPackageManager;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

public class ServicesTest extends SdkTest {

	private final UnitySDK unity = UnitySDK.getInstance();

	private ContentView current() {
		return LegacyLayer.getInstance().socialBar.getCurrentContentView();
	}

	private void openMenu() throws Exception {
		// The handle is clicked only once it is shown, and the bar must then be shown before the
		// caller looks at its rows.
		await(() -> com.peldelix.sdk.UI.Configuration.getInstance().getSocialBarHandle().isShown());
		com.peldelix.sdk.UI.Configuration.getInstance().getSocialBarHandle().performClick();
		await(() -> LegacyLayer.getInstance().socialBar.isShown());
	}

	/** The events waiting in Mixpanel's own queue, as "name properties". */
	private static List<JSONObject> mixpanelEvents() throws Exception {
		List<JSONObject> events = new ArrayList<>();
		// Mixpanel keeps its unsent events in this database because the endpoints refuse them; if
		// the file does not exist yet, the list stays empty.
		java.io.File file = RuntimeEnvironment.getApplication().getDatabasePath("mixpanel");
		if (!file.exists()) {
			return events;
		}
		SQLiteDatabase database = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
		try (Cursor cursor = database.rawQuery("SELECT data FROM events", null)) {
			while (cursor.moveToNext()) {
				events.add(new JSONObject(cursor.getString(0)));
			}
		} finally {
			database.close();
		}
		return events;
	}

	/**
	 * Returns the properties of the first event with this name, or null while none is queued, so
	 * await can poll on it.
	 */
	private static JSONObject event(String name) throws Exception {
		for (JSONObject event : mixpanelEvents()) {
			if (event.getString("event").equals(name)) {
				return event.getJSONObject("properties");
			}
		}
		return null;
	}

	@Test
	public void recordsSessionsAndMenuRowsInMixpanel() throws Exception {
		authenticateGame();
		// Waiting just over a second before the pause lets the app session report a duration of at
		// least 1.
		Thread.sleep(1100);
		activityController.pause().resume();
		openMenu();
		// The same holds for the social bar session, which closing the bar ends.
		Thread.sleep(1100);
		LegacyLayer.getInstance().socialBar.close();
		openMenu();
		((View) withText(LegacyLayer.getInstance().socialBar, "Leaderboards").getParent()).performClick();
		// All three events must be queued before their properties are checked.
		await(() -> event("app_session") != null && event("social_bar_session") != null && event("menu_row_selected") != null);
		assertTrue(event("app_session").getInt("duration") >= 1);
		assertTrue(event("social_bar_session").getInt("duration") >= 1);
		// The Leaderboards row is expected to report row_id 4 along with the game name that
		// startBackend set up.
		assertEquals(4, event("menu_row_selected").getInt("row_id"));
		assertEquals("Test Game", event("menu_row_selected").getString("app_name"));
	}

	/**
	 * nanoTime makes g_nid unique, so each push counts as new. The a extra carries the action,
	 * such as OpenProfile: plus a player guid, and message may be null.
	 */
	private static Intent push(String message, String actions) {
		return new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("from", "sender-1")
				.putExtra("g_nid", "n-" + System.nanoTime()).putExtra("message", message).putExtra("uid", "someone").putExtra("a", actions);
	}

	@Test
	public void showsAPushAndOpensWhatItAsksFor() throws Exception {
		authenticateGame();
		// A second player posts to the game, so there is an activity to open later.
		OtherPlayer anna = new OtherPlayer(backend.getApiUrl(), GAME_ID, GAME_KEY);
		String post = anna.post(Session.getInstance().get(Session.Entity.Type.GAME).getGuid(), "Pushed post");
		// the game's manifest declares the receiver as its launcher activity; Android hands it the pushes
		Context app = RuntimeEnvironment.getApplication();
		ComponentName game = new ComponentName(app, UnitySDKActivity.class);
		ShadowPackageManager packages = Shadows.shadowOf(app.getPackageManager());
		// Registering the launcher filter lets the notification's intent resolve to the game
		// activity.
		packages.addActivityIfNotPresent(game);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		packages.addIntentFilterForActivity(game, launcher);
		ShadowNotificationManager notifications = Shadows.shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
		// A push without a message is expected to show no notification.
		new GcmBroadcastReceiver().onReceive(app, push(null, "OpenProfile:" + anna.guid));
		assertEquals(0, notifications.size());
		new GcmBroadcastReceiver().onReceive(app, push("Anna follows you", "OpenProfile:" + anna.guid));
		Notification shown = notifications.getAllNotifications().get(0);
		assertEquals("Anna follows you", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// Sending the content intent records the started activity with Robolectric, which the next
		// line reads back.
		shown.contentIntent.send();
		Intent tapped = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(game, tapped.getComponent());
		// Handing the intent to the running activity and cycling pause and resume makes it act on
		// the push's action. The other player's profile must open, titled with their name.
		activityController.newIntent(tapped).pause().resume();
		await(() -> current() instanceof UserProfile && anna.name.equals(current().getTitle()));
		// An intent carrying only the a extra, here an OpenActivity action, opens that post.
		activityController.newIntent(new Intent().putExtra("a", "OpenActivity:" + post)).pause().resume();
		await(() -> current() instanceof Activity && texts(current()).contains("Pushed post"));
	}

	/**
	 * Stores an outcome for await: "complete", or the exception's simple name with its API code,
	 * such as "PeldelixApiException 401".
	 */
	private static class Result implements AuthPlugin.VerifyIdentityObserver {
		final AtomicReference<String> outcome = new AtomicReference<>();

		@Override
		public void onComplete() {
			outcome.set("complete");
		}

		@Override
		public void onError(Exception error) {
			outcome.set(error.getClass().getSimpleName() + " " + ((PeldelixApiException) error).getCode());
		}
	}

	@Test
	public void verifiesAndClearsIdentityThroughTheGamesPlugin() throws Exception {
		authenticateGame();
		List<String> calls = new ArrayList<>();
		AtomicReference<String> token = new AtomicReference<>("token-" + System.nanoTime());
		// The plugin answers each verify request by calling verifyUserIdentity again with a map
		// built from the current token, so the test can swap the token between attempts.
		unity.registerAuthPlugin("gamecenter", new AuthPlugin() {
			@Override
			public void verifyIdentity(Context context, VerifyIdentityObserver observer, boolean force) {
				calls.add("verify");
				unity.verifyUserIdentity("gamecenter", AuthPluginUtils.createMap(token.get(), -1), observer);
			}

			@Override
			public void clearIdentity(Context context, ClearIdentityObserver observer) {
				calls.add("clear");
				observer.onComplete();
			}
		});
		Result failing = new Result();
		token.set("");
		unity.verifyUserIdentity("gamecenter", null, failing);
		await(() -> failing.outcome.get() != null);
		assertEquals("PeldelixApiException 401", failing.outcome.get());

		Result verified = new Result();
		// A fresh token lets the second attempt succeed and mark the user session verified.
		token.set("token-" + System.nanoTime());
		unity.verifyUserIdentity("gamecenter", null, verified);
		await(() -> "complete".equals(verified.outcome.get()));
		assertEquals(UserSession.State.verified, UserSession.getInstance().getState());

		AtomicReference<Boolean> cleared = new AtomicReference<>(false);
		// Clearing goes through the plugin's clearIdentity and must also remove the user from the
		// session.
		unity.clearUserIdentity("gamecenter", null, () -> cleared.set(true));
		await(() -> cleared.get() && !Session.getInstance().has(Session.Entity.Type.USER));
		// Each verify with a null map reaches the plugin once, and the plugin's own call with a
		// map does not reach it again; that gives two verify entries before clear.
		assertEquals("[verify, verify, clear]", calls.toString());
	}

	@Test
	public void logsInANewUserThroughFacebooksWebFlow() throws Exception {
		authenticateGame();
		Result result = new Result();
		unity.verifyUserIdentity("facebook", null, result);
		// The flow opens a web view inside the layer, loaded with the dialog URL that startBackend
		// set in the peldelix.facebook.dialog property.
		await(() -> SocialScreensTest.find(LegacyLayer.getInstance(), WebView.class) != null);
		WebView webView = SocialScreensTest.find(LegacyLayer.getInstance(), WebView.class);
		String dialog = Shadows.shadowOf(webView).getLastLoadedUrl();
		assertTrue(dialog.startsWith(backend.getBaseUrl() + "facebook/dialog/oauth?"));
		// the web view follows the page's redirect
		HttpURLConnection page = (HttpURLConnection) new URL(dialog).openConnection();
		// Following is turned off so that the Location header can be read; reading the header
		// sends the request.
		page.setInstanceFollowRedirects(false);
		String redirect = page.getHeaderField("Location");
		Shadows.shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, redirect);
		await(() -> "complete".equals(result.outcome.get()));
		// A user created through this flow gets a display name starting with facebook_.
		assertTrue(UserSession.getInstance().getUser().getEntityBasic().getDisplayName().startsWith("facebook_"));
	}

	/**
	 * The es-rES qualifier runs this test in a Spanish locale, so the menu rows use the Spanish
	 * strings.
	 */
	@Test
	@Config(qualifiers = "es-rES")
	public void showsTheMenuInSpanish() throws Exception {
		authenticateGame();
		openMenu();
		assertTrue(texts(LegacyLayer.getInstance().socialBar).containsAll(java.util.Arrays.asList("Actividad", "Ajustes")));
	}

	@Test
	public void keepsThePlayerLoggedInAfterARestart() throws Exception {
		authenticateGame();
		String name = registerUser();
		// stopSdk and startSdk repeat the per-test teardown and setup in the middle of the test:
		// singletons are nulled and a new activity is built, yet the player is expected to stay
		// logged in.
		stopSdk();
		activityController.pause().stop().destroy();
		startSdk();
		authenticateGame();
		// No log-in is sent here, so the user session must become verified from what the SDK kept
		// across the restart.
		await(() -> UserSession.getInstance().getState() == UserSession.State.verified);
		openMenu();
		assertTrue(texts(LegacyLayer.getInstance().socialBar).contains(name));
		// For a logged-in player, the email log-in row must be absent or hidden.
		assertTrue(withText(LegacyLayer.getInstance().socialBar, "Log in with email") == null
				|| !withText(LegacyLayer.getInstance().socialBar, "Log in with email").isShown());
	}

	@Test
	public void sendsThePushTokenWhereTheGamesPushesAreEnabled() throws Exception {
		// This game has pushes enabled, with the same sender id that push() puts in its from
		// extra.
		backend.addGame("push-game", GAME_KEY, "Game With Pushes").setPushNotifications(true, "sender-1");
		authenticateGame("push-game");
		registerUser();
		String me = Session.getInstance().get(Session.Entity.Type.USER).getGuid();
		// Registration is expected to send a non-empty push token tied to the new user's guid.
		await(() -> backend.getPushTokens().stream().anyMatch(token -> token.optString("user").equals(me)
				&& !token.optString("token").isEmpty()));

		// the game without pushes, as a native game starts it
		Session.getInstance().clear();
		// Clearing the session and authenticating through Peldelix rather than UnitySDK starts the
		// test game, which has no pushes, the way a native game would.
		Peldelix.getInstance().authenticateGame(GAME_ID, GAME_KEY);
		await(() -> Session.getInstance().has(Session.Entity.Type.GAME));
		registerUser();
		String other = Session.getInstance().get(Session.Entity.Type.USER).getGuid();
		// The sleep, followed by an await on a condition that already holds, idles the main looper
		// once more; any token upload gets its chance before the check.
		Thread.sleep(500);
		await(() -> true);
		// No token may have been sent for the user of the game without pushes.
		assertTrue(backend.getPushTokens().stream().noneMatch(token -> token.optString("user").equals(other)));
	}
}
