package com.peldelix.sdk;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.ViewGroup;

import com.peldelix.sdk.UI.ContentView;
import com.peldelix.sdk.UI.Layer;
import com.peldelix.sdk.UI.LegacyLayer;
import com.peldelix.sdk.UI.components.DefaultSocialBarHandle;
import com.peldelix.sdk.UI.content.Achievements;
import com.peldelix.sdk.UI.content.Chat;
import com.peldelix.sdk.UI.content.ChatList;
import com.peldelix.sdk.UI.content.InterstitialAd;
import com.peldelix.sdk.UI.content.ActivityFeed;
import com.peldelix.sdk.UI.content.Leaderboard;
import com.peldelix.sdk.UI.content.Leaderboards;
import com.peldelix.sdk.UI.content.PostView;
import com.peldelix.sdk.UI.content.UserProfile;
import com.peldelix.sdk.UI.notification.NotificationManager;
import com.peldelix.sdk.ads.Ad;
import com.peldelix.sdk.ads.AdProvider;
import com.peldelix.sdk.ads.AdProviderFactory;
import com.peldelix.sdk.ads.AdsCreatedListener;
import com.peldelix.sdk.analytics.AnalyticsProvider;
import com.peldelix.sdk.events.Bus;
import com.peldelix.sdk.events.Event;
import com.peldelix.sdk.gcm.NotificationObject;
import com.peldelix.sdk.observers.EntityChangedObserver;
import com.peldelix.sdk.operation.OperationBase;
import com.peldelix.sdk.operation.OperationHandler;
import com.peldelix.sdk.operations.AwardAchievement;
import com.peldelix.sdk.operations.AuthenticateUserWithProvider;
import com.peldelix.sdk.operations.CheckGameInfo;
import com.peldelix.sdk.operations.DeleteSession;
import com.peldelix.sdk.operations.Discuss;
import com.peldelix.sdk.operations.GetAdsSummary;
import com.peldelix.sdk.operations.GetNotificationsCount;
import com.peldelix.sdk.operations.GetSave;
import com.peldelix.sdk.operations.GetUser;
import com.peldelix.sdk.operations.Save;
import com.peldelix.sdk.operations.SubmitScore;
import com.peldelix.sdk.operations.UploadActivityWithImage;
import com.peldelix.sdk.operations.UserPushNotifications;
import com.peldelix.sdk.plugins.AuthPlugin;
import com.peldelix.sdk.plugins.Plugin;
import com.peldelix.sdk.plugins.PluginManager;
import com.peldelix.sdk.quickblox.Conversation;
import com.peldelix.sdk.quickblox.QuickBlox;
import com.peldelix.sdk.resources.PushNotificationsSummary;
import com.peldelix.sdk.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * The SDK's facade: a game gets it with {@link #getInstance(Activity)} and
 * makes its calls on it.
 */
public class Peldelix {

	/** Handler of the main thread, for UI work from any thread. */
	public static final Handler mainHandler = new Handler(Looper.getMainLooper());

	/**
	 * Base URL of the Peldelix API, ending in "/". It is the system property
	 * peldelix.api when that is set.
	 */
	public static final String API = System.getProperty("peldelix.api",
			"http://localhost/" + PeldelixBuildConfig.API_PREFIX + "/");

	public static final String VERSION = PeldelixBuildConfig.VERSION_NAME;

	private static final String LOG_TAG = "Peldelix";

	/** Listener told when the layer changes state: 1 idle, 3 social bar open, 4 a screen or ad over the game. */
	public interface OnLayerStateChangedListener {
		void onLayerStateChanged(int oldState, int newState);
	}

	/** Listener the SDK asks for a screenshot of the game. */
	public interface OnTakeScreenshotListener {
		void onTakescreenshot(OnScreenshotTakenListener listener);
	}

	/** Receives the screenshot that the game took. */
	public interface OnScreenshotTakenListener {
		void onScreenshotTaken(Bitmap screenshot);
	}

	/** Listener asked before the SDK opens a user's profile. */
	public interface OnOpenProfileListener {
		/**
		 * @return true to let the SDK open its own profile view
		 */
		boolean onOpenProfile(String userGuid);
	}

	/** Listener told when the user wants to invite friends and how many were invited. */
	public interface InviteFriendsListener {
		void onInviteFriendsIntent();

		void onInvitedFriends(int friendsInvited);
	}

	/** Listener told what becomes of an interstitial ad. */
	public interface InterstitialAdListener {
		void onAdShown();

		void onAdFails();

		void onAdConvertedAndRedirected();

		void onAdRedirectComplete();
	}

	/** Result of a game call. */
	public interface OperationObserver {
		void onSuccess(String value);

		void onFailure();
	}

	/**
	 * Hosts the social bar's layer above the game, shown while something of it is open.
	 */
	public static class Window {

		private Activity activity;
		private LegacyLayer legacyLayer;

		private final OnLayerStateChangedListener onLayerStateChangedListener = new OnLayerStateChangedListener() {
			@Override
			public void onLayerStateChanged(int oldState, int newState) {
				showWindow(newState > 1);
			}
		};

		private void attach(Activity activity) {
			if (legacyLayer != null) {
				showWindow(false);
				LegacyLayer.removeOnLayerStateChangedListener(onLayerStateChangedListener);
			}
			this.activity = activity;
			legacyLayer = LegacyLayer.getDetachedInstance(activity);
			LegacyLayer.addOnLayerStateChangedListener(onLayerStateChangedListener);
		}

		public LegacyLayer getLegacyLayer() {
			return legacyLayer;
		}

		public boolean isShown() {
			return legacyLayer != null && legacyLayer.getParent() != null;
		}

		public void showWindow(final boolean show) {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					if (legacyLayer == null) {
						return;
					}
					if (show && legacyLayer.getParent() == null) {
						activity.addContentView(legacyLayer, new ViewGroup.LayoutParams(
								ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
					} else if (!show && legacyLayer.getParent() != null) {
						((ViewGroup) legacyLayer.getParent()).removeView(legacyLayer);
					}
				}
			});
		}

		/** Opens the social bar. */
		public void open() {
			if (legacyLayer != null) {
				showWindow(true);
				legacyLayer.socialBar.open();
			}
		}

		/** Closes the social bar; the window hides once nothing is open. */
		public void close() {
			if (legacyLayer != null) {
				legacyLayer.socialBar.close();
			}
		}

		/** Keeps the window above the views that the game added after it. */
		public void update() {
			ViewGroup parent = legacyLayer == null ? null : (ViewGroup) legacyLayer.getParent();
			if (parent != null && parent.getChildAt(parent.getChildCount() - 1) != legacyLayer) {
				legacyLayer.bringToFront();
			}
		}
	}

	private static Peldelix instance;
	private static final Window window = new Window();

	private final Context applicationContext;
	private Activity activity;
	private Layer layer;
	private String gameId;
	private String gameKey;
	private OnLayerStateChangedListener onLayerStateChangedListener;
	private OnTakeScreenshotListener onTakeScreenshotListener;
	private OnOpenProfileListener onOpenProfileListener;
	private InviteFriendsListener inviteFriendsListener;
	private Bitmap screenshotImage;

	public static synchronized Peldelix getInstance(Activity activity) {
		if (instance == null) {
			instance = new Peldelix(activity);
		}
		instance.activity = activity;
		return instance;
	}

	public static synchronized Peldelix getInstance() {
		return instance;
	}

	public static Layer getLayer() {
		return instance == null ? null : instance.layer;
	}

	public static Window getWindow() {
		return window;
	}

	private Peldelix(Activity activity) {
		this.activity = activity;
		applicationContext = activity.getApplicationContext();

		NotificationManager.getInstance();
		HandlerThread operationThread = new HandlerThread("Peldelix Operations");
		operationThread.start();
		OperationHandler.getInstance(operationThread.getLooper(), applicationContext);
		Session.getInstance(applicationContext);
		AnalyticsProvider.getInstance(applicationContext);
		PluginManager.getInstance();
		QuickBlox.getInstance();

		com.peldelix.sdk.UI.Configuration configuration = com.peldelix.sdk.UI.Configuration.getInstance();
		configuration.setIsTablet((activity.getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE);
		configuration.setSocialBarHandle(new DefaultSocialBarHandle(activity, Resources.getBitmap("handle_left_normal"),
				Resources.getBitmap("handle_left_pulse"), Resources.getBitmap("handle_right_normal"),
				Resources.getBitmap("handle_right_pulse")));

		Session.addEntityChangedObserver(new EntityChangedObserver(false) {
			@Override
			protected void onEntityChanged(Session.Entity.Type type, Session.Entity before, Session.Entity after) {
				if (type == Session.Entity.Type.GAME && after != null) {
					OperationHandler.getInstance().sendOperation(new GetAdsSummary());
				}
			}
		});
		UserSession.getInstance().addUserSessionObserver(new UserSession.UserSessionObserver() {
			@Override
			public void onUserSessionUpdated(UserSession session) {
				if (session.getState() == UserSession.State.verified) {
					registerForPushNotifications();
				}
			}
		});
		applicationContext.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				OperationHandler.getInstance().handleConnectivityBroadcast(intent);
			}
		}, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	/**
	 * Shows the social bar's handle over the activity; calling it again for the
	 * same activity does nothing.
	 */
	public void addLayerToActivity(Activity activity) {
		if (layer != null && this.activity == activity && window.activity == activity) {
			return;
		}
		if (layer != null) {
			layer.dispose();
		}
		this.activity = activity;
		window.attach(activity);
		layer = new Layer(activity);
		performPushActions();
	}

	public void enableHitMask() {
		com.peldelix.sdk.UI.Configuration.getInstance().setUseHitMask(true);
	}

	/**
	 * Tells whether a point of the screen falls on the SDK's views.
	 */
	public boolean hitsLayer(int x, int y) {
		Layer layer = this.layer;
		return window.isShown() || layer != null && layer.hitTest(x, y);
	}

	public void onPause() {
		Bus.getInstance().fireEvent(Event.Type.ACTIVITY_ON_PAUSE);
	}

	public void onResume() {
		Bus.getInstance().fireEvent(Event.Type.ACTIVITY_ON_RESUME);
		refreshNotificationsCount();
		performPushActions();
	}

	/**
	 * Performs the actions of a push notification that started or resumed the
	 * game, once the social bar is there to show them.
	 */
	private void performPushActions() {
		Intent intent = activity.getIntent();
		if (window.getLegacyLayer() != null && intent != null && intent.hasExtra("a")) {
			NotificationObject notification = new NotificationObject(intent);
			intent.removeExtra("a");
			notification.performActions();
		}
	}

	/**
	 * Reads the user's unread notifications count; the handle indicates while there are some.
	 */
	public void refreshNotificationsCount() {
		if (!Session.getInstance().has(Session.Entity.Type.USER)) {
			return;
		}
		GetNotificationsCount getNotificationsCount = new GetNotificationsCount();
		getNotificationsCount.setObserver(new com.peldelix.sdk.observers.OperationObserver(false) {
			@Override
			protected void onSuccess(final OperationBase operation) {
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						DefaultSocialBarHandle handle = com.peldelix.sdk.UI.Configuration.getInstance().getSocialBarHandle();
						if (((GetNotificationsCount) operation).unreadNotificationsCount > 0) {
							handle.startIndicating();
						} else {
							handle.stopIndicating();
						}
					}
				});
			}

			@Override
			protected void onFailure(OperationBase operation) {
			}
		});
		OperationHandler.getInstance().sendOperation(getNotificationsCount);
	}

	public void authenticateGame(String gameId, String gameKey) {
		this.gameId = gameId;
		this.gameKey = gameKey;
		Session session = Session.getInstance();
		session.ensureSession();
		// the user that the session read back logged in before
		UserSession.getInstance().restore();
		session.ensureGame(gameId, gameKey);
	}

	/**
	 * Where the game's push notifications are enabled, gets a registration
	 * token for its sender id from GCM and sends it for the logged-in user.
	 */
	private void registerForPushNotifications() {
		CheckGameInfo checkGameInfo = new CheckGameInfo();
		checkGameInfo.setObserver(new com.peldelix.sdk.observers.OperationObserver(false) {
			@Override
			protected void onSuccess(OperationBase operation) {
				PushNotificationsSummary pushNotifications = ((CheckGameInfo) operation).pushNotificationsSummary;
				if (pushNotifications.getEnabled()) {
					try {
						UserPushNotifications userPushNotifications = new UserPushNotifications();
						userPushNotifications.token = GoogleCloudMessaging.getInstance(applicationContext)
								.register(pushNotifications.getSenderId());
						OperationHandler.getInstance().sendOperation(userPushNotifications);
					} catch (IOException e) {
						Log.w("Peldelix", "No push notifications token: " + e.getMessage());
					}
				}
			}

			@Override
			protected void onFailure(OperationBase operation) {
			}
		});
		OperationHandler.getInstance().sendOperation(checkGameInfo);
	}

	/**
	 * Called when the session is no longer valid: forgets it, then opens a new
	 * one and authenticates the game again.
	 */
	public void onInvalidSession() {
		Session.getInstance().clear();
		if (gameId != null) {
			authenticateGame(gameId, gameKey);
		}
	}

	public void submitScore(String leaderboardId, int score) {
		submitScore(leaderboardId, score, true);
	}

	public void submitScore(String leaderboardId, int score, Boolean notify) {
		SubmitScore submitScore = new SubmitScore();
		submitScore.leaderboard = leaderboardId;
		submitScore.score = score;
		submitScore.setNotify(notify == null || notify);
		OperationHandler.getInstance().sendOperation(submitScore);
	}

	public void awardAchievement(String id) {
		awardAchievement(id, 1, true);
	}

	public void awardAchievement(String id, int count) {
		awardAchievement(id, count, true);
	}

	public void awardAchievement(String id, Boolean notify) {
		awardAchievement(id, 1, notify);
	}

	public void awardAchievement(String id, int count, Boolean notify) {
		AwardAchievement awardAchievement = new AwardAchievement();
		awardAchievement.id = id;
		awardAchievement.count = count;
		awardAchievement.setNotify(notify == null || notify);
		OperationHandler.getInstance().sendOperation(awardAchievement);
	}

	public void save(String json, boolean notify) {
		save(json, "", notify);
	}

	/**
	 * Saves the game's data under a name; an empty name is the game's plain save.
	 */
	public void save(String json, String name, boolean notify) {
		Save save = new Save();
		save.id = name == null ? "" : name;
		save.data = json;
		save.setNotify(notify);
		OperationHandler.getInstance().sendOperation(save);
	}

	public void getLastSave(OperationObserver observer) {
		getSave(null, observer);
	}

	/**
	 * Reads the save with the given name, or the last save when the name is null or empty.
	 */
	public void getSave(String name, final OperationObserver observer) {
		GetSave getSave = new GetSave();
		getSave.id = name;
		getSave.setObserver(new com.peldelix.sdk.observers.OperationObserver(false) {
			@Override
			protected void onSuccess(OperationBase operation) {
				try {
					JSONObject data = ((GetSave) operation).communication.getResponseBodyAsJSONObject().getJSONObject("data");
					observer.onSuccess(data.getString("data"));
				} catch (Exception e) {
					Log.e(LOG_TAG, "No save to read", e);
					observer.onFailure();
				}
			}

			@Override
			protected void onFailure(OperationBase operation) {
				observer.onFailure();
			}
		});
		OperationHandler.getInstance().sendOperation(getSave);
	}

	/**
	 * Posts a message, with an image when one is given, to the game's activity feed.
	 */
	public void postActivity(final String message, byte[] image, final OperationObserver observer) {
		com.peldelix.sdk.observers.OperationObserver operationObserver = new com.peldelix.sdk.observers.OperationObserver(false) {
			@Override
			protected void onSuccess(OperationBase operation) {
				Bus.getInstance().fireEvent(Event.Type.REFRESH_ACTIVITIES);
				observer.onSuccess(message);
			}

			@Override
			protected void onFailure(OperationBase operation) {
				observer.onFailure();
			}
		};
		if (image != null && image.length > 0) {
			UploadActivityWithImage upload = new UploadActivityWithImage();
			upload.text = message;
			upload.bitmap = Utilities.getBitmapFromBlob(image, 2048, 2048, false);
			upload.setObserver(operationObserver);
			OperationHandler.getInstance().sendOperation(upload);
		} else {
			Discuss discuss = new Discuss();
			discuss.comment = message;
			discuss.target = Session.getInstance().has(Session.Entity.Type.GAME)
					? Session.getInstance().get(Session.Entity.Type.GAME).getGuid() : null;
			discuss.setObserver(operationObserver);
			OperationHandler.getInstance().sendOperation(discuss);
		}
	}

	/**
	 * Whether the game gave a screenshot or a way to take one.
	 */
	public boolean canTakeScreenshot() {
		return screenshotImage != null || onTakeScreenshotListener != null;
	}

	/**
	 * Gets a screenshot: the one the game gave, else one the game takes.
	 */
	public void takeScreenshot(OnScreenshotTakenListener listener) {
		if (screenshotImage != null) {
			listener.onScreenshotTaken(screenshotImage);
		} else if (onTakeScreenshotListener != null) {
			onTakeScreenshotListener.onTakescreenshot(listener);
		}
	}

	/**
	 * Opens the social bar on a new post holding a screenshot of the game.
	 */
	public void postScreenshot() {
		takeScreenshot(new OnScreenshotTakenListener() {
			@Override
			public void onScreenshotTaken(final Bitmap screenshot) {
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						window.open();
						PostView postView = new PostView(window.getLegacyLayer().getContext());
						window.getLegacyLayer().socialBar.getCurrentContentView().nextModalView(postView);
						postView.setImageBitmap(screenshot);
					}
				});
			}
		});
	}

	public void showInterstitialAd() {
		showInterstitialAd(null);
	}

	/**
	 * Shows an interstitial ad over the game, when the game has ads.
	 */
	public void showInterstitialAd(final InterstitialAdListener listener) {
		AdProvider adProvider = AdProviderFactory.getInstance().getAdProvider();
		if (adProvider == null || window.getLegacyLayer() == null) {
			if (listener != null) {
				listener.onAdFails();
			}
			return;
		}
		final Context context = window.getLegacyLayer().getContext();
		adProvider.createAd(context, new AdsCreatedListener() {
			@Override
			public void onAdsCreated(List<Ad> ads) {
				if (ads == null || ads.isEmpty()) {
					if (listener != null) {
						listener.onAdFails();
					}
					return;
				}
				InterstitialAd interstitial = new InterstitialAd(context, ads.get(0), listener);
				window.getLegacyLayer().addInterstitial(interstitial);
				interstitial.show();
			}
		});
	}

	public void registerPlugin(String provider, Plugin plugin) {
		PluginManager.getInstance().registerPlugin(provider, plugin);
	}

	/**
	 * Logs the user in with the identity that a provider's plugin verified
	 * (the extras, e.g. its token); without extras the provider's plugin
	 * verifies the identity first.
	 */
	public void verifyUserIdentity(String provider, Map<String, String> extras,
			final AuthPlugin.VerifyIdentityObserver observer) {
		if (extras == null) {
			AuthPlugin plugin = PluginManager.getInstance().findPluginForProvider(provider, AuthPlugin.class);
			if (plugin == null) {
				observer.onError(new PeldelixApiException("No plugin for " + provider, -1));
			} else {
				plugin.verifyIdentity(activity, observer, true);
			}
			return;
		}
		AuthenticateUserWithProvider authenticate = new AuthenticateUserWithProvider();
		authenticate.provider = provider;
		authenticate.info = extras;
		authenticate.setObserver(new com.peldelix.sdk.observers.OperationObserver(false) {
			@Override
			protected void onSuccess(OperationBase operation) {
				observer.onComplete();
			}

			@Override
			protected void onFailure(OperationBase operation) {
				AuthenticateUserWithProvider op = (AuthenticateUserWithProvider) operation;
				observer.onError(new PeldelixApiException(op.getErrorMessage(), op.getErrorCode()));
			}
		});
		OperationHandler.getInstance().sendOperation(authenticate);
	}

	/**
	 * Clears the user's identity with the plugins and logs the user out.
	 */
	public void clearUserIdentity(String provider, Map<String, String> extras,
			final AuthPlugin.ClearIdentityObserver observer) {
		PluginManager.getInstance().clearIdentity(activity, new AuthPlugin.ClearIdentityObserver() {
			@Override
			public void onComplete() {
				DeleteSession deleteSession = new DeleteSession();
				deleteSession.setObserver(new com.peldelix.sdk.observers.OperationObserver(false) {
					@Override
					protected void onSuccess(OperationBase operation) {
						if (observer != null) {
							observer.onComplete();
						}
					}

					@Override
					protected void onFailure(OperationBase operation) {
						onSuccess(operation);
					}
				});
				OperationHandler.getInstance().sendOperation(deleteSession);
			}
		});
	}

	public void setOnLayerStateChangedListener(OnLayerStateChangedListener listener) {
		LegacyLayer.removeOnLayerStateChangedListener(onLayerStateChangedListener);
		onLayerStateChangedListener = listener;
		LegacyLayer.addOnLayerStateChangedListener(listener);
	}

	public void setOnTakeScreenshotListener(OnTakeScreenshotListener listener) {
		onTakeScreenshotListener = listener;
	}

	public void setScreenshotImage(Bitmap screenshot) {
		screenshotImage = screenshot;
	}

	public void setOnOpenProfileListener(OnOpenProfileListener listener) {
		onOpenProfileListener = listener;
	}

	public void setInviteFriendsListener(InviteFriendsListener listener) {
		inviteFriendsListener = listener;
	}

	public InviteFriendsListener getInviteFriendsListener() {
		return inviteFriendsListener;
	}

	/**
	 * Asks the game whether the SDK may open a user's profile.
	 */
	public boolean onOpenProfileIntent(String userGuid) {
		return onOpenProfileListener == null || onOpenProfileListener.onOpenProfile(userGuid);
	}

	public void setSocialBarPosition(int position) {
		com.peldelix.sdk.UI.Configuration.getInstance().setPreferredSocialBarPosition(position);
	}

	public void setSocialBarHandleOffset(int offset) {
		com.peldelix.sdk.UI.Configuration.getInstance().setSocialBarHandleOffset(offset);
	}

	public void setSocialBarHandleVisibility(int visibility) {
		com.peldelix.sdk.UI.Configuration.getInstance().setSocialBarHandleVisibility(visibility);
	}

	public void openSocialBarView(int layerType) {
		openSocialBarView(layerType, null);
	}

	/**
	 * Opens the social bar on a view: 1 the activity feed; 3 the chat, or the
	 * conversation of a "conversationId"; 4 leaderboards, or one with a
	 * "leaderboardId"; 5 achievements; 7 the profile of "userId".
	 */
	public void openSocialBarView(final int layerType, final Map<String, String> parameters) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				LegacyLayer legacyLayer = window.getLegacyLayer();
				if (legacyLayer == null) {
					Log.w(LOG_TAG, "No layer to open the social bar in");
					return;
				}
				window.open();
				final Context context = legacyLayer.getContext();
				String parameter;
				switch (layerType) {
					case 1:
						show(new ActivityFeed(context));
						break;
					case 3:
						parameter = parameters == null ? null : parameters.get("conversationId");
						Conversation conversation = parameter == null ? null : QuickBlox.getInstance().conversations.get(parameter);
						show(conversation == null ? new ChatList(context) : new Chat(context, conversation));
						break;
					case 4:
						parameter = parameters == null ? null : parameters.get("leaderboardId");
						show(parameter == null ? new Leaderboards(context) : new Leaderboard(context, parameter));
						break;
					case 5:
						show(new Achievements(context));
						break;
					case 7:
						parameter = parameters == null ? null : parameters.get("userId");
						if (parameter != null && onOpenProfileIntent(parameter)) {
							GetUser getUser = new GetUser();
							getUser.guid = parameter;
							getUser.setObserver(new com.peldelix.sdk.observers.OperationObserver(false) {
								@Override
								protected void onSuccess(final OperationBase operation) {
									mainHandler.post(new Runnable() {
										@Override
										public void run() {
											show(new UserProfile(context, ((GetUser) operation).user));
										}
									});
								}

								@Override
								protected void onFailure(OperationBase operation) {
									Log.w(LOG_TAG, "No user to open the profile of");
								}
							});
							OperationHandler.getInstance().sendOperation(getUser);
						}
						break;
					default:
						break;
				}
			}
		});
	}

	private void show(ContentView contentView) {
		window.getLegacyLayer().socialBar.showContentView(contentView);
	}
}
