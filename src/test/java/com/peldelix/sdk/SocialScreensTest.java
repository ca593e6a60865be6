/*
 * Robolectric tests of the screens inside the social bar: the activity feed, posting text, images
 * and screenshots, comments, likes, profiles, follower lists and notifications. Each test
 * authenticates the game, usually registers the device user, and creates further players with
 * OtherPlayer, which call the same test backend directly. The screens are driven with clicks or
 * with synthetic touch events sent through the root view. Results are checked by walking the view
 * tree with the static helpers find, texts and withText, and by reading the entities behind a
 * list's adapter with items. Loads and server replies arrive asynchronously, so every check that
 * depends on them polls with await.
 */
package com.peldelix.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.peldelix.sdk.UI.ContentView;
import com.peldelix.sdk.UI.LegacyLayer;
import com.peldelix.sdk.UI.components.ActivityInput;
import com.peldelix.sdk.UI.components.DefaultSocialBarHandle;
import com.peldelix.sdk.UI.components.Follow;
import com.peldelix.sdk.UI.components.Like;
import com.peldelix.sdk.UI.components.Likes;
import com.peldelix.sdk.UI.components.RefreshableListView;
import com.peldelix.sdk.UI.content.Activity;
import com.peldelix.sdk.UI.content.ActivityFeed;
import com.peldelix.sdk.UI.content.ImageChooser;
import com.peldelix.sdk.UI.content.Notifications;
import com.peldelix.sdk.UI.content.PostView;
import com.peldelix.sdk.UI.content.UserList;
import com.peldelix.sdk.UI.content.UserProfile;
import com.peldelix.sdk.operations.GetNotifications;
import com.peldelix.sdk.resources.Entity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class SocialScreensTest extends SdkTest {

	private final UnitySDK unity = UnitySDK.getInstance();

	private ContentView current() {
		// Read afresh on each call, because opening and closing screens changes which content view
		// is on top.
		return LegacyLayer.getInstance().socialBar.getCurrentContentView();
	}

	/**
	 * Opens the bar on a layer type, passing the key and value as its only parameter, or no
	 * parameters when key is null. It then waits until the top screen has the expected class. In
	 * these tests type 1 gives the feed, and type 7 with a userId gives a profile.
	 */
	private <T extends ContentView> T open(int layerType, String key, String value, Class<T> type) throws Exception {
		unity.openSocialBar(layerType, key == null ? null : Collections.singletonMap(key, value));
		await(() -> type.isInstance(current()));
		return type.cast(current());
	}

	/**
	 * Depth-first, pre-order search that returns the first view of the type, the root itself
	 * included, or null if none matches.
	 */
	static <T> T find(View root, Class<T> type) {
		if (type.isInstance(root)) {
			return type.cast(root);
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				T found = find(((ViewGroup) root).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Touches the middle of a view on the screen, as a finger does. */
	static void tap(View view) {
		int[] at = new int[2];
		// Window coordinates of the view's centre. Dispatching through the root view lets normal
		// hit testing pick the target, unlike performClick, so an overlapping or hidden view
		// changes the outcome.
		view.getLocationInWindow(at);
		float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		// Down and up share one down time and are 50 ms apart, so together they form a single
		// short gesture.
		view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** Drags a finger up a view, from and to the given fractions of its height, as a player scrolls a list on. */
	static void drag(View view, float from, float to) {
		drag(view, from, to, true);
	}

	/** Drags a finger up a view, and lifts it at the end if lift is set. */
	static void drag(View view, float from, float to, boolean lift) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		// from and to are fractions of the height measured from the top. For a 1000-pixel view at
		// window y 0, fractions 0.9 and 0.4 move the finger from 900 up to 400, scrolling the list
		// towards its end.
		float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() * from, end = at[1] + view.getHeight() * to;
		long now = SystemClock.uptimeMillis();
		view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		// Ten moves, each 20 ms after the last, each covering a tenth of the way. From 900 to 400
		// the fifth move is at 650 and the tenth at 400.
		for (int i = 1; i <= 10; i++) {
			view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now + 20 * i, MotionEvent.ACTION_MOVE, x, y + (end - y) * i / 10, 0));
		}
		// Without the up event the gesture stays open, so the test can inspect a pull while the
		// finger is still down.
		if (lift) {
			view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now + 220, MotionEvent.ACTION_UP, x, end, 0));
		}
	}

	/**
	 * Collects the text of every TextView in depth-first order. EditText is a TextView, so typed
	 * text is included too.
	 */
	static List<String> texts(View root) {
		List<String> texts = new ArrayList<>();
		if (root instanceof TextView) {
			texts.add(((TextView) root).getText().toString());
		} else if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				texts.addAll(texts(((ViewGroup) root).getChildAt(i)));
			}
		}
		return texts;
	}

	static View withText(View root, String text) {
		// Matches the whole text exactly and returns the first match in depth-first order, or null
		// if there is none.
		if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
			return root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = withText(((ViewGroup) root).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The posts a list shows, in its order. */
	private static List<Entity> items(View root) {
		ListView list = find(root, ListView.class);
		List<Entity> items = new ArrayList<>();
		// A list with header or footer views wraps its adapter. Unwrapping skips those rows, so
		// index 0 is the first post.
		android.widget.ListAdapter adapter = list.getAdapter() instanceof HeaderViewListAdapter
				? ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter() : list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			items.add((Entity) adapter.getItem(i));
		}
		return items;
	}

	private static String newestPost(View root) {
		List<String> texts = postTexts(root);
		// The first entity in adapter order, which in the feed is the newest post. Returns null
		// for an empty list.
		return texts.isEmpty() ? null : texts.get(0);
	}

	private static List<String> postTexts(View root) {
		List<String> texts = new ArrayList<>();
		for (Entity item : items(root)) {
			texts.add(item.getActivityBasic().getText());
		}
		return texts;
	}

	private String gameGuid() {
		// Other players post against this game GUID, so their posts land in this game's feed.
		return Session.getInstance().get(Session.Entity.Type.GAME).getGuid();
	}

	private byte[] png(int color) {
		// Builds a 40 by 30 PNG of a single colour, used as a gallery pick or a screenshot. The
		// quality of 100 has no effect on lossless PNG.
		Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	@Test
	public void showsPostsOfTwoUsersNewestFirstAndPullsOlderOnes() throws Exception {
		authenticateGame();
		OtherPlayer anna = new OtherPlayer(backend.getApiUrl(), GAME_ID, GAME_KEY);
		OtherPlayer bert = new OtherPlayer(backend.getApiUrl(), GAME_ID, GAME_KEY);
		List<String> posted = new ArrayList<>();
		// Six rounds of alternating posts give 12 posts. Inserting each at the front keeps posted
		// newest first, so its first entry is the second player's post 5.
		for (int i = 0; i < 6; i++) {
			anna.post(gameGuid(), anna.name + " " + i);
			posted.add(0, anna.name + " " + i);
			bert.post(gameGuid(), bert.name + " " + i);
			posted.add(0, bert.name + " " + i);
		}
		ActivityFeed feed = open(1, null, null, ActivityFeed.class);
		// The first page holds 10 of the 12 posts.
		await(() -> items(feed).size() == 10);
		assertEquals(posted.subList(0, 10), postTexts(feed));
		assertEquals(bert.name, items(feed).get(0).getOwner().getEntityBasic().getDisplayName());
		// a short flick near the top, then drags down the list to its end and past it
		RefreshableListView list = find(feed, RefreshableListView.class);
		drag(list, 0.3f, 0.1f);
		// Each poll drags again, so the list is pulled past its end as often as needed until more
		// than 10 items show.
		await(() -> {
			drag(list, 0.9f, 0.4f);
			return items(feed).size() > 10;
		});
		// The two older posts are appended after the first ten, so the first 12 entries equal
		// every post, newest first.
		assertEquals(posted, postTexts(feed).subList(0, 12));
	}

	private PostView openPostView(ActivityFeed feed) throws Exception {
		((ViewGroup) find(feed, ActivityInput.class)).getChildAt(0).performClick();
		await(() -> find(LegacyLayer.getInstance().socialBar, PostView.class) != null);
		return find(LegacyLayer.getInstance().socialBar, PostView.class);
	}

	@Test
	public void postsTextAndAnImageAndRefusesEmptyText() throws Exception {
		authenticateGame();
		registerUser();
		ActivityFeed feed = open(1, null, null, ActivityFeed.class);
		PostView postView = openPostView(feed);
		// Posting with an empty text field must leave the editor open.
		withText(postView, "Post").performClick();
		assertTrue(postView.isShown());
		find(postView, EditText.class).setText("A post with text");
		withText(postView, "Post").performClick();
		await(() -> "A post with text".equals(newestPost(feed)));
		// Dates are in seconds. The delta of 60 allows for the round trip and small clock
		// differences.
		assertEquals(System.currentTimeMillis() / 1000, items(feed).get(0).getActivityBasic().getDate(), 60);
		PostView withImage = openPostView(feed);
		find(withImage, EditText.class).setText("A post with an image");
		((ViewGroup) find(withImage, EditText.class).getParent()).getChildAt(1).performClick();
		await(() -> find(LegacyLayer.getInstance().socialBar, ImageChooser.class) != null
				&& find(LegacyLayer.getInstance().socialBar, ImageChooser.class).isShown());
		pickFromGallery(0xFF3366CC);
		// Once an image is attached, a FrameLayout inside the editor is expected to be shown.
		await(() -> withImage.isShown() && find(withImage, FrameLayout.class).isShown());
		withText(withImage, "Post").performClick();
		await(() -> "A post with an image".equals(newestPost(feed)));
		assertEquals(1, items(feed).get(0).getActivityBasic().getImageList().size());
	}

	/** Taps "Choose existing" on the image chooser shown and picks an image of a colour in the gallery. */
	private void pickFromGallery(int color) throws Exception {
		// "Choose existing" must start an activity for a result with ACTION_GET_CONTENT on the
		// game activity. Robolectric records that request instead of launching anything.
		withText(current(), "Choose existing").performClick();
		ShadowActivity game = Shadows.shadowOf(activityController.get());
		await(() -> game.peekNextStartedActivityForResult() != null);
		ShadowActivity.IntentForResult request = game.getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, request.intent.getAction());
		// Writes a real PNG to the cache directory and delivers its file URI to the game activity
		// as a successful result for the recorded request, as a gallery would.
		File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
		Files.write(picked.toPath(), png(color));
		game.receiveResult(request.intent, android.app.Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
	}

	@Test
	public void showsACommentUnderItsPostAndRaisesTheCount() throws Exception {
		authenticateGame();
		OtherPlayer anna = new OtherPlayer(backend.getApiUrl(), GAME_ID, GAME_KEY);
		anna.post(gameGuid(), "Comment on this");
		// The device user registers after the other player's post exists. That post must still
		// appear in the feed.
		String name = registerUser();
		ActivityFeed feed = open(1, null, null, ActivityFeed.class);
		await(() -> postTexts(feed).contains("Comment on this"));
		// The post's entity is kept from the feed, and the last assertion checks that this same
		// object's comment count went from 0 to 1.
		Entity post = items(feed).get(postTexts(feed).indexOf("Comment on this"));
		// Tapping the post text opens its comment screen. That screen's first item is the post
		// itself, so one comment makes 2 items.
		tap(withText(feed, "Comment on this"));
		await(() -> current() instanceof Activity && withText(current(), "Comment on this") != null);
		Activity comments = (Activity) current();
		await(() -> withText(comments, "Comment on this").isShown());
		// The comment box is not focused when the screen opens. Tapping the post text is what
		// focuses it.
		assertFalse(find(comments, EditText.class).isFocused());
		tap(withText(comments, "Comment on this"));
		await(() -> find(comments, EditText.class).isFocused());
		find(comments, EditText.class).setText("Nice one");
		withText(comments, "Send").performClick();
		await(() -> items(comments).size() == 2);
		assertEquals("Nice one", items(comments).get(1).getActivityBasic().getText());
		assertEquals(name, items(comments).get(1).getOwner().getEntityBasic().getDisplayName());
		assertEquals(1, post.getCommentsSummary().getNumberOfComments());
	}

	@Test
	public void togglesALikeAndListsTheLikers() throws Exception {
		authenticateGame();
		OtherPlayer anna = new OtherPlayer(backend.getApiUrl(), GAME_ID, GAME_KEY);
		anna.post(gameGuid(), "Like this");
		String name = registerUser();
		ActivityFeed feed = open(1, null, null, ActivityFeed.class);
		await(() -> "Like this".equals(newestPost(feed)) && find(feed, Like.class) != null);
		Entity post = items(feed).get(0);
		find(feed, Like.class).performClick();
		// The like status on the entity changes at once on click, before any server reply.
		assertTrue(post.getLikeStatus().isLiked());
		find(feed, Likes.class).performClick();
		await(() -> current() instanceof UserList && texts(current()).contains(name));
		// Removes the likers list on the view's UI thread, which brings back the feed.
		current().post(() -> LegacyLayer.getInstance().socialBar.removeContentView());
		await(() -> current() instanceof ActivityFeed);
		find(feed, Like.class).performClick();
		assertFalse(post.getLikeStatus().isLiked());
		// The unlike is checked on the server by polling the post's likes as the other player
		// until the list is empty.
		await(() -> anna.call("READ", "activities/" + post.getActivityBasic().getGuid() + "/likes", new JSONObject())
				.getJSONArray("data").length() == 0);
	}

	@Test
	public void postsTheGamesScreenshot() throws Exception {
		authenticateGame();
		registerUser();
		// The screenshot bytes are set first. postScreenshot then opens a post editor, and the
		// resulting post carries one image.
		unity.setScreenshotImage(png(0xFF3366CC));
		unity.postScreenshot();
		await(() -> find(LegacyLayer.getInstance().socialBar, PostView.class) != null);
		PostView postView = find(LegacyLayer.getInstance().socialBar, PostView.class);
		find(postView, EditText.class).setText("My screen");
		withText(postView, "Post").performClick();
		ActivityFeed feed = open(1, null, null, ActivityFeed.class);
		await(() -> "My screen".equals(newestPost(feed)));
		assertEquals(1, items(feed).get(0).getActivityBasic().getImageList().size());
	}

	@Test
	public void showsAProfileFollowsListsFollowersAndUploadsAnAvatar() throws Exception {
		authenticateGame();
		OtherPlayer anna = new OtherPlayer(backend.getApiUrl(), GAME_ID, GAME_KEY);
		String name = registerUser();
		// Type 7 with a userId opens that player's profile. A fresh player has no followers.
		UserProfile profile = open(7, "userId", anna.guid, UserProfile.class);
		assertTrue(texts(profile).contains("0 Followers"));
		find(profile, Follow.class).performClick();
		await(() -> texts(profile).contains("1 Followers"));
		withText(profile, "1 Followers").performClick();
		await(() -> current() instanceof UserList && texts(current()).contains(name));

		// Opens the device user's own profile, where tapping the avatar starts a gallery pick.
		String guid = Session.getInstance().get(Session.Entity.Type.USER).getGuid();
		UserProfile own = open(7, "userId", guid, UserProfile.class);
		String before = UserSession.getInstance().getUser().getEntityBasic().getAvatar();
		find(own, com.peldelix.sdk.UI.components.AvatarView.class).performClick();
		pickFromGallery(0xFFCC3366);
		// The upload counts as finished once the server reports an avatar different from the one
		// before.
		await(() -> !anna.call("READ", "users/" + guid + "/basic", null).getJSONObject("data").getString("avatar").equals(before));
		assertTrue(anna.call("READ", "users/" + anna.guid, null).toString().contains("\"numberOfFollowers\":1"));
	}

	@Test
	public void pullsPastTheEndOfALongFollowerListTwice() throws Exception {
		authenticateGame();
		OtherPlayer anna = new OtherPlayer(backend.getApiUrl(), GAME_ID, GAME_KEY);
		for (int i = 0; i < 12; i++) {
			// Twelve fresh players each follow the same player through the API, outside the SDK.
			new OtherPlayer(backend.getApiUrl(), GAME_ID, GAME_KEY).call("CREATE", "following", new JSONObject().put("entity", anna.guid));
		}
		registerUser();
		UserProfile profile = open(7, "userId", anna.guid, UserProfile.class);
		await(() -> withText(profile, "12 Followers") != null);
		withText(profile, "12 Followers").performClick();
		// ListView counts include header and footer rows, so more than 12 means all followers plus
		// at least one such row.
		await(() -> current() instanceof UserList && find(current(), ListView.class).getCount() > 12);
		ListView list = find(current(), ListView.class);
		// Keeps dragging until the last row is visible, which is the end of the list.
		await(() -> {
			drag(list, 0.9f, 0.2f);
			return list.getLastVisiblePosition() == list.getCount() - 1;
		});
		// A second full pull past the end, then one second of main looper time so anything it
		// started can settle.
		drag(list, 0.8f, 0.2f);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		// a short pull from higher up, the finger still down, is no pull past the point that loads more
		drag(list, 0.5f, 0.45f, false);
		assertFalse(texts(current()).contains("Release to load more"));
	}

	@Test
	public void showsNotificationsOfACommentALikeAndAFollow() throws Exception {
		authenticateGame();
		registerUser();
		String me = Session.getInstance().get(Session.Entity.Type.USER).getGuid();
		OtherPlayer anna = new OtherPlayer(backend.getApiUrl(), GAME_ID, GAME_KEY);
		// The device user posts through the game API. The empty observer ignores the result,
		// because the test waits on the server instead.
		unity.postActivity("Notice me", null, new UnityOperationObserver() {
			@Override
			public void onSuccess(UnityStringWrapper value) {
			}

			@Override
			public void onFailure() {
			}
		});
		// Polls the game's most recent activity as the other player until the post is there, then
		// digs its GUID out of the nested data objects.
		await(() -> anna.call("READ", "games/" + gameGuid() + "/activities/recent", new JSONObject().put("limit", 1))
				.toString().contains("Notice me"));
		String post = anna.call("READ", "games/" + gameGuid() + "/activities/recent", new JSONObject().put("limit", 1))
				.getJSONArray("data").getJSONObject(0).getJSONObject("data").getJSONObject("activity").getJSONObject("data").getString("guid");
		// A comment, a like and a follow by the other player give the device user three
		// notifications.
		anna.call("CREATE", "activities", new JSONObject().put("target", post).put("properties", "{\"text\":\"hi\"}"));
		anna.call("CREATE", "activities/" + post + "/likes", null);
		anna.call("CREATE", "following", new JSONObject().put("entity", me));

		// The handle's second child is its pulse indicator. Pausing and resuming the activity is
		// how the test gets the pulse to show.
		View pulse = ((DefaultSocialBarHandle) com.peldelix.sdk.UI.Configuration.getInstance().getSocialBarHandle()).getChildAt(1);
		activityController.pause().resume();
		await(() -> pulse.getVisibility() == View.VISIBLE);

		handleClick();
		((View) withText(LegacyLayer.getInstance().socialBar, "Notifications").getParent()).performClick();
		// At least 3 list children means the three notifications are laid out. After they have
		// been opened, the pulse must hide.
		await(() -> current() instanceof Notifications && find(current(), ListView.class).getChildCount() >= 3);
		await(() -> pulse.getVisibility() == View.GONE);
		ListView list = find(current(), ListView.class);
		// The first row after the headers is the follow, the last of the three actions made.
		View follow = list.getChildAt(list.getHeaderViewsCount());
		assertTrue(texts(follow).get(0).contains("following"));
		follow.performClick();
		await(() -> current() instanceof UserProfile);
		assertEquals(anna.name, current().getTitle());
		// Reads notifications through the operation directly until the first one is marked read on
		// the server.
		await(() -> {
			GetNotifications read = new GetNotifications(null, true, 10);
			assertTrue(run(read));
			return read.notifications.get(0).getNotificationBasic().isRead();
		});
	}

	private void handleClick() throws Exception {
		await(() -> com.peldelix.sdk.UI.Configuration.getInstance().getSocialBarHandle().isShown());
		com.peldelix.sdk.UI.Configuration.getInstance().getSocialBarHandle().performClick();
		await(() -> LegacyLayer.getInstance().socialBar.isShown());
	}
}
