/*
 * Checks the SDK's ads against the test ad server. An interstitial fails while offline and, once
 * online, is shown, reports its impression and click, opens the store page and can be closed. An
 * app wall lists its apps and a tapped row opens a store page, while a game without ads shows
 * neither. The listener appends each callback's name to heard, so the tests can wait on it and
 * assert the order of events.
 */
package com.peldelix.sdk;

import static com.peldelix.sdk.SocialScreensTest.find;
import static com.peldelix.sdk.SocialScreensTest.texts;
import static com.peldelix.sdk.SocialScreensTest.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.peldelix.sdk.UI.LegacyLayer;
import com.peldelix.sdk.UI.content.AppWall;
import com.peldelix.sdk.UI.content.InterstitialAd;
import com.peldelix.sdk.ads.AdProviderFactory;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.List;

import standin.ads.AdServer;

public class AdsTest extends SdkTest {

	private final UnitySDK unity = UnitySDK.getInstance();
	private final List<String> heard = new ArrayList<>();

	private final Peldelix.InterstitialAdListener listener = new Peldelix.InterstitialAdListener() {
		@Override
		public void onAdShown() {
			heard.add("shown");
		}

		@Override
		public void onAdFails() {
			heard.add("fails");
		}

		@Override
		public void onAdConvertedAndRedirected() {
			heard.add("converted");
		}

		@Override
		public void onAdRedirectComplete() {
			heard.add("redirected");
		}
	};

	private InterstitialAd interstitial() {
		return find(LegacyLayer.getInstance(), InterstitialAd.class);
	}

	/**
	 * Waits for the social bar's handle to be on screen, clicks it and waits for the bar to open.
	 */
	private void openMenu() throws Exception {
		await(() -> com.peldelix.sdk.UI.Configuration.getInstance().getSocialBarHandle().isShown());
		com.peldelix.sdk.UI.Configuration.getInstance().getSocialBarHandle().performClick();
		await(() -> LegacyLayer.getInstance().socialBar.isShown());
	}

	@Test
	public void showsAnInterstitialThatReportsItsImpressionClickAndClose() throws Exception {
		int first = adServer.addInterstitial();
		authenticateGame(ADS_GAME_ID);
		await(() -> AdProviderFactory.getInstance().getAdProvider() != null);
		// offline, the ad's params can't be had; once online, they are asked for again
		setConnected(false);
		unity.showInterstitialAd(listener);
		await(() -> heard.contains("fails"));
		heard.clear();
		setConnected(true);
		unity.showInterstitialAd(listener);
		await(() -> heard.contains("shown") && interstitial() != null && interstitial().isShown());
		await(() -> adServer.getEvents().contains("impression " + first));
		// By the time the impression arrives, the server must also have an install event for the
		// game's ads app.
		assertTrue(adServer.getEvents().contains("install ads-app"));
		// The first child is the ad image: clicking it yields converted and then redirected,
		// removes the ad and sends a click event.
		View image = interstitial().getChildAt(0);
		image.performClick();
		await(() -> heard.contains("redirected") && interstitial() == null);
		assertTrue(adServer.getEvents().contains("click " + first));
		assertEquals("[shown, converted, redirected]", heard.toString());
		assertStoreOpened(first);

		unity.showInterstitialAd(listener);
		await(() -> interstitial() != null && interstitial().isShown());
		// Clicking the second child of a new interstitial removes it from the layer.
		interstitial().getChildAt(1).performClick();
		await(() -> interstitial() == null);
	}

	/** A click opens the store page of the ad's app, where the ad server's click address leads. */
	private static void assertStoreOpened(int ad) {
		// getNextStartedActivity takes the intent off the queue, so each store opening is checked
		// once.
		Intent view = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("market://details?id=" + AdServer.appOf(ad), view.getDataString());
	}

	@Test
	public void listsTheAppWallsAppsAndOpensOnesStorePage() throws Exception {
		// The title is sent with an escaped ampersand, and the screen must show it decoded as
		// "Space & Rocks".
		int app = adServer.addAppWallApp("Space &amp; Rocks", "Fly through the rocks");
		authenticateGame(ADS_GAME_ID);
		await(() -> AdProviderFactory.getInstance().getAppWallProvider() != null);
		openMenu();
		View row = (View) withText(LegacyLayer.getInstance().socialBar, "Apps For You").getParent();
		await(row::isShown);
		row.performClick();
		await(() -> LegacyLayer.getInstance().socialBar.getCurrentContentView() instanceof AppWall);
		List<String> texts = texts(LegacyLayer.getInstance().socialBar.getCurrentContentView());
		assertTrue(texts.contains("Space & Rocks"));
		assertTrue(texts.contains("Fly through the rocks"));
		SocialScreensTest.tap(withText(LegacyLayer.getInstance().socialBar.getCurrentContentView(), "Fly through the rocks"));
		await(() -> adServer.getEvents().contains("click " + app));
		// peekNextStartedActivity leaves the intent queued for assertStoreOpened to take.
		await(() -> Shadows.shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		assertStoreOpened(app);
	}

	@Test
	public void hasNoAdsWhenTheGameHasNone() throws Exception {
		// The game authenticated here has no ads, so the menu hides the app wall row and a request
		// to show an interstitial fails without adding one.
		authenticateGame();
		openMenu();
		assertTrue(!withText(LegacyLayer.getInstance().socialBar, "Apps For You").isShown());
		unity.showInterstitialAd(listener);
		await(() -> heard.contains("fails"));
		assertNull(interstitial());
	}
}
