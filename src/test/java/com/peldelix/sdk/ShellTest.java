/*
 * Robolectric tests of the overlay the SDK lays over a game: the social bar handle, the sliding
 * social bar, its banners and the layer-state callbacks. Native graphics mode makes drawing and
 * hit tests use real pixels. Each test authenticates the game through the SdkTest base, then
 * drives the SDK through the UnitySDK singleton as a game engine would. Changes arrive
 * asynchronously, so each one is awaited with await. The handle and the bar are read afresh
 * through the Configuration and LegacyLayer singletons on every call, so a test always sees the
 * current views.
 */
package com.peldelix.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.peldelix.sdk.UI.Configuration;
import com.peldelix.sdk.UI.LegacyLayer;
import com.peldelix.sdk.UI.SlidingScreen;
import com.peldelix.sdk.UI.content.Achievements;
import com.peldelix.sdk.UI.content.Menu;
import com.peldelix.sdk.UI.notifications.AchievementNotification;
import com.peldelix.sdk.UI.notifications.SaveNotification;
import com.peldelix.sdk.UI.notifications.ScoreNotification;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShellTest extends SdkTest {

	private final UnitySDK unity = UnitySDK.getInstance();

	private View handle() {
		return Configuration.getInstance().getSocialBarHandle();
	}

	private SlidingScreen socialBar() {
		return LegacyLayer.getInstance().socialBar;
	}

	@Test
	public void startsFromTheNativeUnityActivityToo() throws Exception {
		// setup() takes the activity through create, start and resume, so its window exists before
		// the game authenticates.
		UnitySDKNativeActivity activity = Robolectric.buildActivity(UnitySDKNativeActivity.class).setup().get();
		authenticateGame();
		// The handle is attached asynchronously. Once it has a parent, its root must be this
		// activity's decor view, which shows that the layer went into the native activity's
		// window.
		await(() -> handle().getParent() != null);
		assertTrue(handle().getRootView() == activity.getWindow().getDecorView());
	}

	@Test
	public void placesTheHandleAtTheSideAndOffsetTheGameSets() throws Exception {
		// Position 2 puts the handle along the left edge, as the rule assertion below checks. Both
		// settings are made before authenticating, so the layer is built with them.
		unity.setSocialBarPosition(2);
		unity.setSocialBarHandleOffset(100);
		authenticateGame();
		await(() -> handle().isShown());
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) handle().getLayoutParams();
		assertEquals(RelativeLayout.TRUE, params.getRule(RelativeLayout.ALIGN_PARENT_LEFT));
		Utilities.Scaler scaler = new Utilities.Scaler(handle().getContext());
		// The top margin is the scaled offset minus a scaled 4. With a scale factor of 1 that is
		// 100 - 4 = 96 pixels.
		assertEquals(scaler.scale(100f) - scaler.scale(4f), params.topMargin);
	}

	@Test
	public void opensTheMenuFromTheHandleAndTellsTheLayerState() throws Exception {
		List<String> states = new ArrayList<>();
		// Each transition is recorded as "old>new" in call order, so the string comparisons below
		// check both the states and their sequence.
		unity.setOnLayerStateChangedListener((oldState, newState) -> states.add(oldState + ">" + newState));
		authenticateGame();
		await(() -> handle().isShown());
		handle().performClick();
		await(() -> socialBar().isShown());
		assertTrue(socialBar().getCurrentContentView() instanceof Menu);
		socialBar().close();
		await(() -> states.size() == 2);
		// Opening the bar from the handle and closing it gives 1 to 3 and back. Adding and
		// removing a custom screen below gives 1 to 4 and back.
		assertEquals("[1>3, 3>1]", states.toString());
		View custom = new View(handle().getContext());
		LegacyLayer.getInstance().addCustomScreen(custom);
		await(() -> states.size() == 3);
		LegacyLayer.getInstance().removeCustomScreen(custom);
		await(() -> states.size() == 4);
		assertEquals("[1>3, 3>1, 1>4, 4>1]", states.toString());
	}

	@Test
	public void goesBackAndClosesFromTheHeader() throws Exception {
		authenticateGame();
		// Layer type 5 opens the bar straight on the achievements screen, one level below the
		// menu, so the header's back button is visible.
		unity.openSocialBar(5, null);
		await(() -> socialBar().getCurrentContentView() instanceof Achievements);
		// The header is the bar's first child. Its first child is the back button and its last
		// child is the close button.
		ViewGroup header = (ViewGroup) socialBar().getChildAt(0);
		View back = header.getChildAt(0);
		assertEquals(View.VISIBLE, back.getVisibility());
		back.performClick();
		assertTrue(socialBar().getCurrentContentView() instanceof Menu);
		header.getChildAt(header.getChildCount() - 1).performClick();
		// Closing detaches the whole layer from its parent, not only the bar.
		await(() -> !socialBar().isOpen() && LegacyLayer.getInstance().getParent() == null);
	}

	/**
	 * Lists every child of the view holding the handle, the handle itself included, so callers
	 * filter by type.
	 */
	private List<View> banners() {
		List<View> banners = new ArrayList<>();
		ViewGroup layer = (ViewGroup) handle().getParent();
		for (int i = 0; i < layer.getChildCount(); i++) {
			banners.add(layer.getChildAt(i));
		}
		return banners;
	}

	private void awaitBanner(Class<?> type) throws Exception {
		// Waits for a banner of the given type, then dismisses the first one found before the test
		// triggers the next kind.
		await(() -> banners().stream().anyMatch(type::isInstance));
		((com.peldelix.sdk.UI.notification.Notification) banners().stream().filter(type::isInstance).findFirst().get()).dismiss();
	}

	@Test
	public void showsBannersForAScoreAnAchievementAndASave() throws Exception {
		authenticateGame();
		registerUser();
		// A score submission from a registered user is expected to raise a score banner.
		unity.submitScore("highscore", 10);
		await(() -> banners().stream().anyMatch(ScoreNotification.class::isInstance));
		// the game moves the handle while the banner shows
		unity.setSocialBarHandleOffset(60);
		// Runs the posted handle move while the score banner is still on screen, before it is
		// dismissed.
		ShadowLooper.idleMainLooper();
		awaitBanner(ScoreNotification.class);
		unity.awardAchievement("three-wins", 3);
		awaitBanner(AchievementNotification.class);
		Peldelix.getInstance().save("{}", true);
		awaitBanner(SaveNotification.class);
	}

	/** Draws a frame of the screen, as the display does. */
	private void drawFrame() {
		// Draws the decor view into an off-screen bitmap of its own size. The hit test below is
		// only asked after such a frame.
		View decor = activityController.get().getWindow().getDecorView();
		decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
	}

	@Test
	public void hitsTheLayerOnTheHandleAndTheOpenBarOnly() throws Exception {
		unity.setSocialBarPosition(3);
		authenticateGame();
		await(() -> handle().isShown());
		// The handle's centre must hit the layer. The point 5 pixels from the left at the same
		// height must miss it until the bar is open and covers it.
		int x = handle().getLeft() + handle().getWidth() / 2, y = handle().getTop() + handle().getHeight() / 2;
		drawFrame();
		await(() -> unity.hitsLayer(x, y));
		assertFalse(unity.hitsLayer(5, y));
		handle().performClick();
		await(() -> socialBar().isShown());
		assertTrue(unity.hitsLayer(5, y));
	}

	@Test
	public void hidesAndShowsTheHandle() throws Exception {
		authenticateGame();
		await(() -> handle().isShown());
		// Visibility 1 hides the handle and 3 shows it again. The layer itself stays, as getLayer
		// still returns an object.
		unity.setSocialBarHandleVisibility(1);
		await(() -> !handle().isShown());
		unity.setSocialBarHandleVisibility(3);
		await(() -> handle().isShown());
		assertNotNull(Peldelix.getLayer());
	}
}
