/*
 * Runs the SDK end to end under Robolectric, driving it the way a game engine's scripts do. Local
 * backend and ad servers are started and their URLs are put in system properties, then the SDK's
 * activity is built. Sign-in, a score, an achievement, a save, an activity post, an interstitial
 * ad, two social bar screens and the game-services plugin are then called in turn. Each call is
 * waited for with await and its result printed. Last, the screen is drawn to
 * target/example-screen.png and the servers are stopped.
 */
package com.peldelix.example;

import static com.peldelix.sdk.SdkTest.await;

import com.amazon.GameCirclePlugin;
import com.amazon.ags.api.leaderboards.ScoreFormat;
import com.peldelix.sdk.SdkTest;
import com.unity3d.player.UnityPlayer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import com.peldelix.sdk.Peldelix;
import com.peldelix.sdk.Session;
import com.peldelix.sdk.UnityOperationObserver;
import com.peldelix.sdk.UnitySDK;
import com.peldelix.sdk.UnitySDKActivity;
import com.peldelix.sdk.UnityStringWrapper;
import com.peldelix.sdk.UI.LegacyLayer;
import com.peldelix.sdk.UI.content.ActivityFeed;
import com.peldelix.sdk.UI.content.InterstitialAd;
import com.peldelix.sdk.UI.content.Leaderboard;
import com.peldelix.sdk.ads.AdProviderFactory;
import com.peldelix.sdk.plugins.AuthPlugin;
import com.peldelix.sdk.plugins.AuthPluginUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import standin.ads.AdServer;
import standin.gamecircle.GameCircleService;
import standin.backend.BackendServer;

/**
 * The example host: starts the stand-in servers on this machine, points the
 * SDK at them, launches UnitySDKActivity and makes the calls that a Unity
 * game's C# makes, printing what comes back; then writes a picture of the
 * screen to target/example-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h360dp-land")
public class ExampleHost {

	/**
	 * The prefix marks the example's own lines in the test output.
	 */
	private static void print(String line) {
		System.out.println("[example] " + line);
	}

	/**
	 * Builds an observer that prints the call's result and sets done on success and on failure
	 * alike, so an await on done returns in both cases.
	 */
	private static UnityOperationObserver printing(String call, AtomicBoolean done) {
		return new UnityOperationObserver() {
			@Override
			public void onSuccess(UnityStringWrapper value) {
				print(call + " -> " + value.data);
				done.set(true);
			}

			@Override
			public void onFailure() {
				print(call + " -> failure");
				done.set(true);
			}
		};
	}

	@Test
	public void runsTheSdkAsAUnityGameDoes() throws Exception {
		BackendServer backend = BackendServer.start();
		// The server URLs go into system properties before the activity is built below.
		System.setProperty("peldelix.api", backend.getApiUrl());
		AdServer adServer = AdServer.start();
		System.setProperty("peldelix.ads.paramsHost", adServer.getBaseUrl());
		System.setProperty("peldelix.ads.trackerHost", adServer.getBaseUrl());
		adServer.addInterstitial();
		// Registers the game with the id and key that authenticateGame uses below, along with one
		// leaderboard, one achievement and ads turned on.
		backend.addGame("example-game", "example-key", "Example Game")
				.addLeaderboard("highscore", "High score", "points", "number")
				.addAchievement("first-win", "First win", "Win a game", 1)
				.setAds(true, "example-ads-app");
		print("backend stand-in at " + backend.getApiUrl() + ", ad server stand-in at " + adServer.getBaseUrl());

		SdkTest.keepMixpanelOnThisMachine(backend.getBaseUrl());
		UnitySDKActivity activity = Robolectric.buildActivity(UnitySDKActivity.class).setup().get();
		UnitySDK unity = UnitySDK.getInstance();
		unity.setOnLayerStateChangedListener((oldState, newState) -> print("layer state " + oldState + " -> " + newState));
		unity.setSocialBarPosition(3);
		unity.setSocialBarHandleOffset(60);
		unity.authenticateGame("example-game", "example-key");
		// Authentication runs in the background; the wait ends once the session holds a game
		// entity.
		await(() -> Session.getInstance().has(Session.Entity.Type.GAME));
		print("authenticateGame -> game " + Session.getInstance().get(Session.Entity.Type.GAME).getGuid());

		// the game's own sign-in plugin got a token for its player
		AtomicBoolean verified = new AtomicBoolean();
		// Both callbacks set verified, so an identity error is printed and the run goes on.
		unity.verifyUserIdentity("facebook", AuthPluginUtils.createMap("example-player-token", -1), new AuthPlugin.VerifyIdentityObserver() {
			@Override
			public void onComplete() {
				print("verifyUserIdentity -> logged in");
				verified.set(true);
			}

			@Override
			public void onError(Exception error) {
				print("verifyUserIdentity -> " + error.getMessage());
				verified.set(true);
			}
		});
		await(verified::get);

		unity.submitScore("highscore", 4200);
		unity.awardAchievement("first-win");
		String game = "{\"level\":3,\"coins\":120}";
		unity.save(game);
		// the save reaches the backend stand-in in the background: read until it is there
		AtomicReference<String> lastSave = new AtomicReference<>();
		// Each outer check issues a fresh getLastSave and waits for its answer. A failure stores
		// "failure", which never equals game, so polling continues until the saved text comes
		// back.
		await(() -> {
			AtomicBoolean read = new AtomicBoolean();
			unity.getLastSave(new UnityOperationObserver() {
				@Override
				public void onSuccess(UnityStringWrapper value) {
					lastSave.set(value.data);
					read.set(true);
				}

				@Override
				public void onFailure() {
					lastSave.set("failure");
					read.set(true);
				}
			});
			await(read::get);
			return game.equals(lastSave.get());
		});
		print("getLastSave -> " + lastSave.get());
		AtomicBoolean posted = new AtomicBoolean();
		unity.postActivity("Reached level 3!", null, printing("postActivity", posted));
		await(posted::get);

		// Waits for the ad provider to exist before asking for an ad; the listener's shown and
		// fails callbacks both end the following wait.
		await(() -> AdProviderFactory.getInstance().getAdProvider() != null);
		AtomicBoolean adShown = new AtomicBoolean();
		unity.showInterstitialAd(new Peldelix.InterstitialAdListener() {
			@Override
			public void onAdShown() {
				print("showInterstitialAd -> shown");
				adShown.set(true);
			}

			@Override
			public void onAdFails() {
				print("showInterstitialAd -> failed");
				adShown.set(true);
			}

			@Override
			public void onAdConvertedAndRedirected() {
			}

			@Override
			public void onAdRedirectComplete() {
			}
		});
		await(adShown::get);
		InterstitialAd interstitial = findInterstitial(LegacyLayer.getInstance());
		// An interstitial still on the layer is closed and its removal awaited, so it does not
		// cover the social bar screens opened next.
		if (interstitial != null) {
			interstitial.close();
			await(() -> findInterstitial(LegacyLayer.getInstance()) == null);
		}

		unity.openSocialBar(1, null);
		await(() -> LegacyLayer.getInstance().socialBar.getCurrentContentView() instanceof ActivityFeed);
		print("openSocialBar(1) -> " + LegacyLayer.getInstance().socialBar.getCurrentContentView().getTitle());
		unity.openSocialBar(4, Collections.singletonMap("leaderboardId", "highscore"));
		// The title check waits until the leaderboard's title text is filled in, not just until
		// the view is placed.
		await(() -> LegacyLayer.getInstance().socialBar.getCurrentContentView() instanceof Leaderboard
				&& !LegacyLayer.getInstance().socialBar.getCurrentContentView().getTitle().isEmpty());
		print("openSocialBar(4) -> " + LegacyLayer.getInstance().socialBar.getCurrentContentView().getTitle());
		Thread.sleep(1000);
		await(() -> true);
		print("hitsLayer(5, 100) -> " + unity.hitsLayer(5, 100));

		// Amazon's game services, as a Unity game calls them on the GameCircle plugin
		GameCircleService.getInstance().setPlayer("example-player");
		GameCircleService.getInstance().addLeaderboard("gc-highscore", "High score", "Points", ScoreFormat.NUMERIC);
		GameCirclePlugin gameCircle = GameCirclePlugin.instance();
		gameCircle.init(false, true, true, true);
		// The plugin's requests are made only after it has sent its serviceReady message to
		// UnityPlayer.
		await(() -> UnityPlayer.sentMessages.contains("GameCircleManager.serviceReady()"));
		gameCircle.requestLocalPlayerProfile();
		gameCircle.submitScore("gc-highscore", 4200);
		gameCircle.requestLocalPlayerScore("gc-highscore", 0);
		// Waits for any message that names requestLocalPlayerScore, whatever its result.
		await(() -> UnityPlayer.sentMessages.stream().anyMatch(message -> message.contains("requestLocalPlayerScore")));
		print("GameCircle messages to Unity: " + UnityPlayer.sentMessages);

		View screen = activity.getWindow().getDecorView();
		// Draws the decor view into a bitmap of the same size; the quality value 100 is ignored
		// because PNG is lossless.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		File file = new File("target/example-screen.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		print("screen written to " + file.getPath());
		// Closes the SDK's window before the servers are stopped.
		Peldelix.getWindow().close();
		backend.stop();
		adServer.stop();
	}

	/**
	 * Checks only the group's direct children and returns the first interstitial, or null when
	 * none is attached.
	 */
	private static InterstitialAd findInterstitial(ViewGroup group) {
		for (int i = 0; i < group.getChildCount(); i++) {
			if (group.getChildAt(i) instanceof InterstitialAd) {
				return (InterstitialAd) group.getChildAt(i);
			}
		}
		return null;
	}
}
