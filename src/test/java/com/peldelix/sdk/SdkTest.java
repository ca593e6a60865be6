/*
 * Once per JVM, starts a local backend and ad server and points the SDK at them through system
 * properties. Before each test, nulls the SDK's singletons and clears its listeners, redirects
 * Mixpanel and builds a new UnitySDKActivity. After each test, waits until the operation handler
 * and its communicator pool are idle. Subclasses use await, which idles Robolectric's main looper
 * while it polls a condition. They also use helpers that authenticate the game, run one operation
 * to its outcome, register or log in a user and simulate network changes.
 */
package com.peldelix.sdk;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;

import com.peldelix.sdk.UI.Configuration;
import com.peldelix.sdk.UI.LegacyLayer;
import com.peldelix.sdk.UI.notification.NotificationManager;
import com.peldelix.sdk.ads.AdProviderFactory;
import com.peldelix.sdk.analytics.AnalyticsProvider;
import com.peldelix.sdk.communication.Cache;
import com.peldelix.sdk.events.Bus;
import com.peldelix.sdk.observers.OperationObserver;
import com.peldelix.sdk.operation.OperationBase;
import com.peldelix.sdk.operation.OperationHandler;
import com.peldelix.sdk.operation.Queue;
import com.peldelix.sdk.operations.AuthenticateUserWithRegistration;
import com.peldelix.sdk.operations.AuthenticateUserWithUsernameOrEmail;
import com.peldelix.sdk.plugins.PluginManager;
import com.peldelix.sdk.quickblox.QuickBlox;
import com.peldelix.sdk.strings.Localisation;

import com.quickblox.module.chat.QBChatService;
import com.quickblox.module.chat.QBChatWrapper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import standin.ads.AdServer;
import standin.backend.BackendServer;

/**
 * Starts the backend stand-in on this machine, points the SDK at it and
 * launches the SDK as a Unity game does; each test starts from a fresh SDK.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTest {

	protected static final String GAME_ID = "test-game";
	protected static final String GAME_KEY = "test-game-key";
	protected static final String ADS_GAME_ID = "ads-game";

	/**
	 * These are static, so the servers and their games outlive each test; resetSingletons leaves
	 * them alone.
	 */
	protected static BackendServer backend;
	protected static BackendServer.Game game;
	protected static AdServer adServer;

	protected ActivityController<UnitySDKActivity> activityController;

	/**
	 * The method is synchronized and guarded by the null check, so only the first call starts the
	 * servers and adds the games.
	 */
	static synchronized void startBackend() throws IOException {
		if (backend == null) {
			backend = BackendServer.start();
			System.setProperty("peldelix.api", backend.getApiUrl());
			System.setProperty("peldelix.facebook.dialog", backend.getBaseUrl() + "facebook/dialog/oauth");
			System.setProperty("peldelix.quickblox.appId", "4711");
			// The test game gets the highscore leaderboard and the three-wins achievement, which
			// needs a count of 3.
			game = backend.addGame(GAME_ID, GAME_KEY, "Test Game")
					.addLeaderboard("highscore", "High score", "points", "number")
					.addAchievement("three-wins", "Three wins", "Win three times", 3);
			adServer = AdServer.start();
			System.setProperty("peldelix.ads.paramsHost", adServer.getBaseUrl());
			System.setProperty("peldelix.ads.trackerHost", adServer.getBaseUrl());
			// A second game, with ads enabled, uses the same key.
			backend.addGame(ADS_GAME_ID, GAME_KEY, "Game With Ads").setAds(true, "ads-app");
		}
	}

	@Before
	public void startSdk() throws Exception {
		// The order matters. The backend must exist before its URL is used, and singletons must be
		// cleared before the activity builds them again. Mixpanel's meta-data must be in place
		// before the activity is built.
		startBackend();
		resetSingletons();
		keepMixpanelOnThisMachine(backend.getBaseUrl());
		// setup() takes the activity through create, start and resume.
		activityController = Robolectric.buildActivity(UnitySDKActivity.class).setup();
	}

	/** Lets the operations still running finish before the next test forgets the SDK. */
	@After
	public void stopSdk() throws Exception {
		QBChatService.getInstance().logout();
		if (Peldelix.getLayer() != null) {
			Peldelix.getLayer().dispose();
		}
		// The communicator pool is private, so it is read by reflection to see whether requests
		// are still running or queued.
		Field field = OperationHandler.class.getDeclaredField("communicator");
		field.setAccessible(true);
		OperationHandler handler = OperationHandler.getInstance();
		ThreadPoolExecutor communicator = (ThreadPoolExecutor) field.get(handler);
		long end = System.currentTimeMillis() + 5000;
		int quiet = 0;
		// The loop needs ten quiet rounds in a row, and any busy round resets the count. After
		// five seconds it gives up without failing the test.
		while (quiet < 10 && System.currentTimeMillis() < end) {
			CountDownLatch handled = new CountDownLatch(1);
			// The latch falls only when the handler reaches this task, so a backlog on the
			// handler, or a wait longer than a second, counts as busy.
			handler.post(handled::countDown);
			boolean busy = !handled.await(1, TimeUnit.SECONDS) || communicator.getActiveCount() > 0 || !communicator.getQueue().isEmpty();
			quiet = busy ? 0 : quiet + 1;
			// Idling the main looper lets callbacks posted back to it run, and these may start
			// work that the next round sees.
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
	}

	/**
	 * Points Mixpanel's endpoints, which it reads from the app's manifest
	 * meta-data, at a path of the backend stand-in that refuses them, so that
	 * its events stay in its own queue.
	 */
	public static void keepMixpanelOnThisMachine(String baseUrl) {
		Bundle metaData = new Bundle();
		for (String endpoint : new String[] { "Events", "People", "Decide" }) {
			// The main and fallback endpoint of each kind point at the same backend path, such as
			// baseUrl + "mixpanel/Events".
			metaData.putString("com.mixpanel.android.MPConfig." + endpoint + "Endpoint", baseUrl + "mixpanel/" + endpoint);
			metaData.putString("com.mixpanel.android.MPConfig." + endpoint + "FallbackEndpoint", baseUrl + "mixpanel/" + endpoint);
		}
		metaData.putBoolean("com.mixpanel.android.MPConfig.DisableFallback", true);
		Application application = RuntimeEnvironment.getApplication();
		// The same bundle goes on the application's own ApplicationInfo and on the package
		// manager's copy, so either lookup finds it.
		application.getApplicationInfo().metaData = metaData;
		Shadows.shadowOf(application.getPackageManager()).getInternalMutablePackageInfo(application.getPackageName())
				.applicationInfo.metaData = metaData;
	}

	/** Forgets the SDK of the previous test, as a new process would. */
	private static void resetSingletons() throws Exception {
		for (Class<?> type : new Class<?>[] { Peldelix.class, OperationHandler.class, Session.class, Cache.class,
				Queue.class, LegacyLayer.class, NotificationManager.class, Configuration.class, PluginManager.class,
				QuickBlox.class, QBChatService.class, QBChatWrapper.class }) {
			for (Field field : type.getDeclaredFields()) {
				// Only static fields whose type is the class itself are nulled; the fields handled
				// below don't match this test and are cleared by name.
				if (field.getType() == type && java.lang.reflect.Modifier.isStatic(field.getModifiers())) {
					field.setAccessible(true);
					field.set(null, null);
				}
			}
		}
		Field strings = Localisation.class.getDeclaredField("strings");
		strings.setAccessible(true);
		strings.set(null, null);
		Field analytics = AnalyticsProvider.class.getDeclaredField("ourInstance");
		analytics.setAccessible(true);
		analytics.set(null, null);
		Field observers = Bus.class.getDeclaredField("observers");
		observers.setAccessible(true);
		((Map<?, ?>) observers.get(Bus.getInstance())).clear();
		// These listener lists are static on LegacyLayer and are emptied in place.
		for (String listeners : new String[] { "onLayerStateChangedListeners", "onNetworkChangeListeners" }) {
			Field field = LegacyLayer.class.getDeclaredField(listeners);
			field.setAccessible(true);
			((List<?>) field.get(null)).clear();
		}
		// UserSession itself is not reset: its observers are cleared and its state is set back to
		// unidentified.
		Field userSessionObservers = UserSession.class.getDeclaredField("userSessionObservers");
		userSessionObservers.setAccessible(true);
		((List<?>) userSessionObservers.get(UserSession.getInstance())).clear();
		UserSession.getInstance().update(UserSession.State.unidentified);
		Field adProvider = AdProviderFactory.class.getDeclaredField("provider");
		adProvider.setAccessible(true);
		adProvider.set(AdProviderFactory.getInstance(), null);
		// Observers whose class name starts with UserSession's name, including its nested and
		// anonymous classes, stay registered because the UserSession instance is kept; all other
		// observers are removed.
		Field sessionObservers = Session.class.getDeclaredField("observers");
		sessionObservers.setAccessible(true);
		((List<?>) sessionObservers.get(null)).removeIf(observer -> !observer.getClass().getName().startsWith(UserSession.class.getName()));
		// Clearing the flag makes each test start with the game not authenticated.
		UnitySDK.getInstance().IsAuthenticated = false;
	}

	/** Runs the main looper until the condition holds, for at most ten seconds. */
	public static void await(Callable<Boolean> condition) throws Exception {
		// The condition is checked before any wait, so one that already holds returns after a
		// single idle. An exception thrown by the condition ends the wait with that exception.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			// Running the main looper for 10 ms lets posted results reach their observers, and the
			// sleep gives background threads time to work.
			ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
			Thread.sleep(10);
		}
		// A last idle runs whatever the work that made the condition true has posted.
		ShadowLooper.idleMainLooper();
	}

	protected void authenticateGame() throws Exception {
		authenticateGame(GAME_ID);
	}

	protected void authenticateGame(String gameId) throws Exception {
		UnitySDK.getInstance().authenticateGame(gameId, GAME_KEY);
		// Authentication is asynchronous: the game entity appears in the session only once the
		// backend has answered.
		await(() -> Session.getInstance().has(Session.Entity.Type.GAME));
	}

	/** Runs an operation and waits for its outcome; true on success. */
	protected static boolean run(OperationBase operation) throws Exception {
		AtomicReference<Boolean> result = new AtomicReference<>();
		OperationObserver observer = new OperationObserver(false) {
			@Override
			protected void onSuccess(OperationBase op) {
				result.set(true);
			}

			@Override
			protected void onFailure(OperationBase op) {
				result.set(false);
			}
		};
		// setObserver is looked up on the operation's runtime class, so it must be public there.
		operation.getClass().getMethod("setObserver", OperationObserver.class).invoke(operation, observer);
		OperationHandler.getInstance().sendOperation(operation);
		await(() -> result.get() != null);
		// The result stays null until a callback fires, so the wait ends on success or failure, or
		// else times out.
		return result.get();
	}

	/** Registers a new user, which logs it in; returns its name. */
	protected String registerUser() throws Exception {
		String name = "u" + UUID.randomUUID().toString().substring(0, 8);
		AuthenticateUserWithRegistration registration = new AuthenticateUserWithRegistration();
		registration.username = name;
		registration.email = name + "@example.com";
		// This password, "pw-" plus the name, is what later log-ins have to pass.
		registration.password = registration.passwordRepeated = "pw-" + name;
		assertTrue(run(registration));
		// Success of the operation alone is not enough; the user entity must also be in the
		// session.
		await(() -> Session.getInstance().has(Session.Entity.Type.USER));
		return name;
	}

	protected boolean logIn(String name, String password) throws Exception {
		AuthenticateUserWithUsernameOrEmail logIn = new AuthenticateUserWithUsernameOrEmail();
		logIn.usernameOrEmail = name;
		logIn.password = password;
		// Returns true only if the operation succeeds and a user entity is then in the session.
		return run(logIn) && Session.getInstance().has(Session.Entity.Type.USER);
	}

	/** Tells the SDK, as Android would, that the network came or went. */
	protected static void setConnected(boolean connected) {
		Intent intent = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
		intent.putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, !connected);
		RuntimeEnvironment.getApplication().sendBroadcast(intent);
		// Idling delivers the broadcast to the registered receivers before this method returns.
		ShadowLooper.idleMainLooper();
	}

	protected static Looper mainLooper() {
		return Looper.getMainLooper();
	}
}
