/*
 * Drives the SDK's game-facing screens under Robolectric: leaderboards with World and Following
 * tabs, invites, achievements, email sign-up and log-in, settings, and the terms and privacy
 * pages. Tests open screens through UnitySDK or the social bar handle, then find views by type,
 * text or hint and click them. Floating screens such as the log-in forms are searched for in the
 * whole LegacyLayer rather than in the current content view. Asynchronous results are awaited by
 * polling, and other players are set up through the backend with OtherPlayer.
 */
package com.peldelix.sdk;

import static com.peldelix.sdk.SocialScreensTest.find;
import static com.peldelix.sdk.SocialScreensTest.texts;
import static com.peldelix.sdk.SocialScreensTest.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.peldelix.sdk.UI.ContentView;
import com.peldelix.sdk.UI.LegacyLayer;
import com.peldelix.sdk.UI.components.InviteButton;
import com.peldelix.sdk.UI.components.LoginHeader;
import com.peldelix.sdk.UI.content.Achievements;
import com.peldelix.sdk.UI.content.Authenticate;
import com.peldelix.sdk.UI.content.AuthenticateWithEmailForgotPassword;
import com.peldelix.sdk.UI.content.AuthenticateWithEmailRegister;
import com.peldelix.sdk.UI.content.FloatingWebView;
import com.peldelix.sdk.UI.content.Leaderboard;
import com.peldelix.sdk.UI.content.Settings;
import com.peldelix.sdk.operations.ToggleFollow;
import com.peldelix.sdk.plugins.InvitePlugin;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class GameScreensTest extends SdkTest {

	private final UnitySDK unity = UnitySDK.getInstance();

	private ContentView current() {
		return LegacyLayer.getInstance().socialBar.getCurrentContentView();
	}

	/**
	 * Polls the whole layer, not just the social bar's content, until a view of that type appears,
	 * then returns the first one found.
	 */
	private <T extends View> T floating(Class<T> type) throws Exception {
		await(() -> find(LegacyLayer.getInstance(), type) != null);
		return find(LegacyLayer.getInstance(), type);
	}

	/**
	 * Depth-first search for the first EditText whose hint equals the given text; String.valueOf
	 * turns a missing hint into "null", so such fields never match an ordinary hint.
	 */
	private static EditText withHint(View root, String hint) {
		if (root instanceof EditText && hint.equals(String.valueOf(((EditText) root).getHint()))) {
			return (EditText) root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				EditText found = withHint(((ViewGroup) root).getChildAt(i), hint);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * The handle must be shown before it is clicked, and the click must show the social bar.
	 */
	private void openMenu() throws Exception {
		await(() -> com.peldelix.sdk.UI.Configuration.getInstance().getSocialBarHandle().isShown());
		com.peldelix.sdk.UI.Configuration.getInstance().getSocialBarHandle().performClick();
		await(() -> LegacyLayer.getInstance().socialBar.isShown());
	}

	/**
	 * Posts a score for another player straight to the backend's progress path for the highscore
	 * leaderboard of the current game.
	 */
	private void submitOtherScore(OtherPlayer player, int score) throws Exception {
		player.call("CREATE", "games/" + Session.getInstance().get(Session.Entity.Type.GAME).getGuid()
				+ "/leaderboards/highscore/progress", new JSONObject().put("score", score));
	}

	@Test
	public void ranksScoresShowsMyScoreFollowingAndANewScore() throws Exception {
		authenticateGame();
		OtherPlayer anna = new OtherPlayer(backend.getApiUrl(), GAME_ID, GAME_KEY);
		OtherPlayer bert = new OtherPlayer(backend.getApiUrl(), GAME_ID, GAME_KEY);
		// The scores straddle the player's 1000004: anna's 1000005 ranks first, the player second
		// and bert's 1000003 third.
		submitOtherScore(anna, 1000005);
		submitOtherScore(bert, 1000003);
		String me = registerUser();
		unity.submitScore("highscore", 1000004, false);
		Thread.sleep(300);
		unity.openSocialBar(4, Collections.singletonMap("leaderboardId", "highscore"));
		await(() -> current() instanceof Leaderboard && texts(current()).contains(me) && texts(current()).contains(bert.name));
		List<String> texts = texts(current());
		// Order is checked by index: "1." precedes anna, then "2." precedes the player's name,
		// then "3.".
		assertTrue(texts.indexOf("1.") < texts.indexOf(anna.name) && texts.indexOf(anna.name) < texts.indexOf("2."));
		assertTrue(texts.indexOf("2.") < texts.lastIndexOf(me) && texts.lastIndexOf(me) < texts.indexOf("3."));
		// The player's own rank shows as "Rank 2".
		assertTrue(texts.contains("Rank 2"));

		ToggleFollow follow = new ToggleFollow();
		follow.entity = anna.guid;
		// After following anna, the Following tab must list her and not bert.
		assertTrue(run(follow));
		withText(current(), "Following").performClick();
		await(() -> texts(current()).contains(anna.name) && !texts(current()).contains(bert.name));

		withText(current(), "World").performClick();
		await(() -> texts(current()).contains(bert.name));
		// a quick switch there and back shows the world's rows alone, once
		withText(current(), "Following").performClick();
		withText(current(), "World").performClick();
		await(() -> texts(current()).contains(bert.name));
		// Runs pending main-thread tasks after the wait, so any late Following result would
		// already be shown before anna's rows are counted.
		Thread.sleep(500);
		ShadowLooper.idleMainLooper();
		assertEquals(1, Collections.frequency(texts(current()), anna.name));
		// A new best of 1000009 beats anna's 1000005, so the player's rank must change to Rank 1.
		unity.submitScore("highscore", 1000009, false);
		await(() -> texts(current()).contains("Rank 1"));
	}

	@Test
	public void invitesThroughTheRegisteredPluginAndTellsTheGameTheCount() throws Exception {
		authenticateGame();
		registerUser();
		List<String> heard = new ArrayList<>();
		// The game's listener records the intent to invite and the final count.
		unity.setOnInviteFriendsListener(new UnitiyInviteFriendsObserver() {
			@Override
			public void onInviteFriendsIntent() {
				heard.add("intent");
			}

			@Override
			public void onInvitedFriends(int friendsInvited) {
				heard.add("invited " + friendsInvited);
			}
		});
		// The plugin registered for "facebook" reports three invited friends at once.
		unity.registerInvitePlugin("facebook", (Context context, InvitePlugin.InviteFriendsObserver observer) -> {
			heard.add("plugin");
			observer.onComplete(3);
		});
		unity.openSocialBar(4, Collections.singletonMap("leaderboardId", "highscore"));
		await(() -> current() instanceof Leaderboard && find(current(), InviteButton.class) != null
				&& find(current(), InviteButton.class).isShown());
		find(current(), InviteButton.class).performClick();
		choose("Invite via Facebook");
		await(() -> heard.size() == 3);
		// The listener hears of the intent before the plugin runs, and the plugin's count of 3
		// arrives through onInvitedFriends.
		assertEquals("[intent, plugin, invited 3]", heard.toString());
	}

	/** Picks one of the ways to invite that the tap on "Invite friends" offers; returns all it offers. */
	private static List<CharSequence> choose(String choice) throws Exception {
		// Waits for the newest alert dialog to show, reads its items through its shadow and clicks
		// the index of the chosen one.
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		List<CharSequence> choices = Arrays.asList(Shadows.shadowOf(dialog).getItems());
		dialog.getListView().performItemClick(null, choices.indexOf(choice), 0);
		return choices;
	}

	@Test
	public void invitesByEmailOrByTheLinkWithoutAPlugin() throws Exception {
		authenticateGame();
		registerUser();
		String guid = Session.getInstance().get(Session.Entity.Type.GAME).getGuid();
		unity.openSocialBar(4, Collections.singletonMap("leaderboardId", "highscore"));
		await(() -> current() instanceof Leaderboard && find(current(), InviteButton.class) != null
				&& find(current(), InviteButton.class).isShown());
		find(current(), InviteButton.class).performClick();
		// With no invite plugin registered, the menu offers exactly these five choices in this
		// order.
		assertEquals("[Invite via Message, Invite via Whatsapp, Invite via Email, Copy Link, Other]", choose("Invite via Email").toString());
		// Choosing email starts a mailto: activity whose subject names the game and whose text
		// holds its name and guid.
		Intent email = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("mailto:", email.getDataString());
		assertEquals("Join me on Test Game", email.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).contains("Test Game") && email.getStringExtra(Intent.EXTRA_TEXT).contains(guid));

		find(current(), InviteButton.class).performClick();
		// Copy Link puts a web link to the game, ending in its guid, on the clipboard.
		choose("Copy Link");
		ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
		String link = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
		assertTrue(link.startsWith("http") && link.endsWith(guid));
	}

	@Test
	public void showsAchievementsLockedUntilUnlocked() throws Exception {
		authenticateGame();
		registerUser();
		unity.openSocialBar(5, null);
		await(() -> current() instanceof Achievements && find(current(), com.peldelix.sdk.UI.components.Achievement.class) != null);
		// A locked achievement row is drawn at alpha 0.4.
		assertEquals(0.4f, find(current(), com.peldelix.sdk.UI.components.Achievement.class).getAlpha(), 0.01);
		unity.awardAchievement("three-wins", 3, false);
		Thread.sleep(300);
		// Reopens the screen on every poll so it reloads, until the row is fully opaque.
		await(() -> {
			unity.openSocialBar(5, null);
			Thread.sleep(50);
			com.peldelix.sdk.UI.components.Achievement row = find(current(), com.peldelix.sdk.UI.components.Achievement.class);
			return row != null && row.getAlpha() == 1f;
		});
	}

	@Test
	public void registersAndRefusesATakenUsername() throws Exception {
		authenticateGame();
		String taken = registerUser();
		unity.clearSession();
		// Clearing the session drops the user but keeps the game session.
		await(() -> Session.getInstance().has(Session.Entity.Type.GAME) && !Session.getInstance().has(Session.Entity.Type.USER));
		openMenu();
		withText(find(current(), LoginHeader.class), "Sign up").performClick();
		AuthenticateWithEmailRegister register = floating(AuthenticateWithEmailRegister.class);
		// The first attempt reuses the name registered above.
		withHint(register, "Username").setText(taken);
		withHint(register, "Email").setText("new-" + taken + "@example.com");
		withHint(register, "Password").setText("secret1");
		withHint(register, "Re-enter password").setText("secret1");
		withText(register, "Sign up").performClick();
		// The refusal must be shown, not merely present in the layout.
		await(() -> texts(register).contains("Sorry, that username is taken!") && withText(register, "Sorry, that username is taken!").isShown());
		// Only the username changes; the other fields keep their values for the second attempt.
		withHint(register, "Username").setText("new" + taken);
		withText(register, "Sign up").performClick();
		await(() -> UserSession.getInstance().getState() == UserSession.State.verified);
		// The new user's display name is the accepted username.
		assertEquals("new" + taken, UserSession.getInstance().getUser().getEntityBasic().getDisplayName());
	}

	@Test
	public void logsInRemindsThePasswordAndLogsOutFromSettings() throws Exception {
		authenticateGame();
		String name = registerUser();
		unity.clearSession();
		await(() -> Session.getInstance().has(Session.Entity.Type.GAME) && !Session.getInstance().has(Session.Entity.Type.USER));
		openMenu();
		withText(find(current(), LoginHeader.class), "Log in with email").performClick();
		Authenticate logIn = floating(Authenticate.class);
		withHint(logIn, "Email or username").setText(name);
		// A wrong password must show the no-account message.
		withHint(logIn, "Password").setText("wrong-password");
		withText(logIn, "Log in").performClick();
		await(() -> withText(logIn, "We don't have an account with that information") != null
				&& withText(logIn, "We don't have an account with that information").isShown());
		// registerUser's password for this name is "pw-" followed by the name.
		withHint(logIn, "Password").setText("pw-" + name);
		withText(logIn, "Log in").performClick();
		// Success must both verify the user and hide the log-in form.
		await(() -> UserSession.getInstance().getState() == UserSession.State.verified && !logIn.isShown());

		List<Integer> states = new ArrayList<>();
		// Records each new layer state, to check what opening and closing a web page from Settings
		// does.
		unity.setOnLayerStateChangedListener((oldState, newState) -> states.add(newState));
		((View) withText(LegacyLayer.getInstance().socialBar, "Settings").getParent()).performClick();
		await(() -> current() instanceof Settings && withText(current(), "Log out") != null);
		Settings settings = (Settings) current();
		ListView list = find(settings, ListView.class);
		// The first item after the headers opens a floating web page; the layer must pass through
		// state 4 and end at state 3 once the page is closed.
		list.performItemClick(list, list.getHeaderViewsCount(), 0);
		await(() -> find(LegacyLayer.getInstance(), FloatingWebView.class) != null && states.contains(4));
		find(LegacyLayer.getInstance(), FloatingWebView.class).getScreen().close();
		await(() -> states.get(states.size() - 1) == 3);
		// The last item of the list logs out, after which the login header is shown again.
		list.performItemClick(list, list.getCount() - 1, 0);
		await(() -> !Session.getInstance().has(Session.Entity.Type.USER) && find(current(), LoginHeader.class) != null
				&& find(current(), LoginHeader.class).isShown());

		withText(find(current(), LoginHeader.class), "Log in with email").performClick();
		Authenticate again = floating(Authenticate.class);
		withText(again, "Forgot your password?").performClick();
		AuthenticateWithEmailForgotPassword forgot = floating(AuthenticateWithEmailForgotPassword.class);
		// Uses the email form of the name; the backend must record a reset for it, and the form
		// must show the localised confirmation directions.
		withHint(forgot, "Email or username").setText(name + "@example.com");
		withText(forgot, "Send").performClick();
		await(() -> backend.getPasswordResets().contains(name + "@example.com"));
		await(() -> texts(forgot).contains(com.peldelix.sdk.strings.Localisation.getStrings().RememberPasswordConfirmationDirections));
	}

	@Test
	public void opensTermsAndPrivacyInAWebView() throws Exception {
		authenticateGame();
		openMenu();
		((View) withText(LegacyLayer.getInstance().socialBar, "Settings").getParent()).performClick();
		await(() -> current() instanceof Settings);
		ListView list = find(current(), ListView.class);
		int header = list.getHeaderViewsCount();
		List<String> titles = new ArrayList<>();
		// Each of the first two items after the headers opens a web view; its title is kept, and
		// it is closed and awaited gone so the next find does not return the old one.
		for (int item = 0; item < 2; item++) {
			list.performItemClick(list, header + item, 0);
			await(() -> find(LegacyLayer.getInstance(), FloatingWebView.class) != null);
			FloatingWebView web = find(LegacyLayer.getInstance(), FloatingWebView.class);
			titles.add(web.getTitle());
			web.getScreen().close();
			await(() -> find(LegacyLayer.getInstance(), FloatingWebView.class) == null);
		}
		// The order of the two pages is not checked.
		assertTrue(titles.contains("Terms and Conditions"));
		assertTrue(titles.contains("Privacy Policy"));
	}
}
