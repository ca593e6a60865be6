/*
 * Drives the SDK end to end against the backend server that SdkTest starts. Each test
 * authenticates the game, usually registers a fresh user, acts through the UnitySDK facade and
 * then polls the backend with operations until the expected state appears. The helpers
 * leaderboard, ranking, achievement and readSave each turn one server read into a value that await
 * can check again and again. logOut drops the user but keeps the game session, so a second user
 * can register within the same test.
 */
package com.peldelix.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowNetworkInfo;

import com.peldelix.sdk.operation.OperationHandler;
import com.peldelix.sdk.operation.Queue;
import com.peldelix.sdk.operation.QueueableOperation;
import com.peldelix.sdk.operations.CheckUserInfo;
import com.peldelix.sdk.operations.ForgotPassword;
import com.peldelix.sdk.operations.GetAchievements;
import com.peldelix.sdk.operations.GetActiveUsers;
import com.peldelix.sdk.operations.GetAuthenticatedUser;
import com.peldelix.sdk.operations.GetDiscussions;
import com.peldelix.sdk.operations.GetLeaderboard;
import com.peldelix.sdk.operations.GetSocialBarHandles;
import com.peldelix.sdk.operations.UserPushNotifications;
import com.peldelix.sdk.resources.Achievement;
import com.peldelix.sdk.resources.Score;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

public class GameServicesTest extends SdkTest {

	/**
	 * UnitySDK is not among the classes whose singletons SdkTest nulls, so this instance stays the
	 * same across tests; only its IsAuthenticated flag is reset.
	 */
	private final UnitySDK unity = UnitySDK.getInstance();

	@Test
	public void authenticatesTheGame() throws Exception {
		authenticateGame();
		// The game entity's secret is expected to equal the key passed in, and the backend must
		// have given it a non-empty guid.
		assertEquals(GAME_KEY, Session.getInstance().get(Session.Entity.Type.GAME).getSecret());
		assertFalse(Session.getInstance().get(Session.Entity.Type.GAME).getGuid().isEmpty());
	}

	private GetLeaderboard leaderboard() throws Exception {
		GetLeaderboard getLeaderboard = new GetLeaderboard();
		// Names the leaderboard that SdkTest.startBackend adds to the test game; the helper fails
		// the test if the read does not succeed.
		getLeaderboard.suffix = "highscore";
		assertTrue(run(getLeaderboard));
		return getLeaderboard;
	}

	private List<String> ranking() throws Exception {
		List<String> ranking = new ArrayList<>();
		// Each entry has the form rank:displayName:value, so a user u1a2b3c4 in first place with
		// 100 points gives "1:u1a2b3c4:100". The tests build the same strings from the names
		// registerUser returns, so they match only while the display name equals the registered
		// username.
		for (Score score : leaderboard().leaderboard.getScores()) {
			ranking.add(score.getRank() + ":" + score.getUser().getEntityBasic().getDisplayName() + ":" + score.getValue());
		}
		return ranking;
	}

	private void logOut() throws Exception {
		unity.clearSession();
		// The game entity must remain while the user entity goes, so the next registerUser signs
		// in a new user under the same game session.
		await(() -> Session.getInstance().has(Session.Entity.Type.GAME) && !Session.getInstance().has(Session.Entity.Type.USER));
	}

	@Test
	public void ranksTheScoresOfTwoUsers() throws Exception {
		authenticateGame();
		String first = registerUser();
		unity.submitScore("highscore", 100, false);
		await(() -> ranking().contains("1:" + first + ":100"));
		logOut();
		String second = registerUser();
		unity.submitScore("highscore", 250, false);
		// The second user's later, lower score of 50 must not displace their 250; the wait below
		// looks for 250 in first place.
		unity.submitScore("highscore", 50, false);
		await(() -> ranking().indexOf("1:" + second + ":250") >= 0);
		List<String> ranking = ranking();
		// The first user's 100 must come directly after the second user's 250, for example at
		// indexes 0 and 1.
		assertTrue(ranking.indexOf("2:" + first + ":100") == ranking.indexOf("1:" + second + ":250") + 1);
		// The board is read while the second user is still logged in, so their own score is the
		// top one.
		assertEquals(1, leaderboard().leaderboard.getMyScore().getRank());
	}

	private Achievement achievement() throws Exception {
		GetAchievements getAchievements = new GetAchievements();
		assertTrue(run(getAchievements));
		// The test game has only the one achievement that startBackend adds, so the first entry is
		// that achievement.
		return getAchievements.achievements.get(0);
	}

	@Test
	public void unlocksAnAchievementAtItsCount() throws Exception {
		authenticateGame();
		registerUser();
		// Two steps stay below the count of 3 that startBackend sets for three-wins, so the
		// achievement stays locked.
		unity.awardAchievement("three-wins", 2, false);
		await(() -> achievement().getMyProgress().getCount() == 2);
		assertFalse(achievement().getMyProgress().isUnlocked());
		// The overload without a count is expected to add a single step, which reaches 3 and
		// unlocks the achievement.
		unity.awardAchievement("three-wins", false);
		await(() -> achievement().getMyProgress().getCount() == 3);
		assertTrue(achievement().getMyProgress().isUnlocked());
	}

	private String readSave(String name) throws Exception {
		// The answer arrives through an observer callback, so it is handed over in an atomic
		// reference. The value "failure" marks onFailure, and null means no answer has come yet.
		AtomicReference<String> value = new AtomicReference<>();
		UnityOperationObserver observer = new UnityOperationObserver() {
			@Override
			public void onSuccess(UnityStringWrapper saved) {
				value.set(saved.data);
			}

			@Override
			public void onFailure() {
				value.set("failure");
			}
		};
		if (name == null) {
			unity.getLastSave(observer);
		} else {
			unity.getSave(name, observer);
		}
		await(() -> value.get() != null);
		return value.get();
	}

	@Test
	public void savesAndReadsTheLastAndANamedSave() throws Exception {
		authenticateGame();
		registerUser();
		unity.save("{\"level\":1}");
		await(() -> readSave(null).equals("{\"level\":1}"));
		unity.save("{\"level\":7}", "slot-b");
		await(() -> readSave("slot-b").equals("{\"level\":7}"));
		// The named save to slot-b must not replace the last save, which still holds level 1.
		assertEquals("{\"level\":1}", readSave(null));
		// Nothing was ever written to slot-c, so this read ends in onFailure.
		assertEquals("failure", readSave("slot-c"));
		// a save that the server refuses, as it has ended the session, waits in the queue
		new OtherPlayer(backend.getApiUrl(), GAME_ID, GAME_KEY).call("DELETE",
				"sessions/" + Session.getInstance().get(Session.Entity.Type.SESSION).getGuid(), null, null);
		unity.save("{\"level\":9}");
		await(() -> Queue.getInstance().query(QueueableOperation.SAVE).getCount() == 1);
	}

	@Test
	public void failsTheReadsThatNeedAGameOrAUserWithoutThem() throws Exception {
		// Without an authenticated game both reads fail. Once only the game is authenticated, the
		// two user reads still fail, because no user has logged in.
		assertFalse(run(new GetActiveUsers()));
		assertFalse(run(new GetSocialBarHandles()));
		authenticateGame();
		assertFalse(run(new CheckUserInfo()));
		assertFalse(run(new GetAuthenticatedUser()));
	}

	@Test
	public void postsAnActivityToTheGamesDiscussions() throws Exception {
		authenticateGame();
		registerUser();
		AtomicReference<String> posted = new AtomicReference<>();
		unity.postActivity("Hello from the game", null, new UnityOperationObserver() {
			@Override
			public void onSuccess(UnityStringWrapper value) {
				posted.set(value.data);
			}

			@Override
			public void onFailure() {
				posted.set("failure");
			}
		});
		await(() -> posted.get() != null);
		assertEquals("Hello from the game", posted.get());
		// Reads back the game's discussions and expects the new post to be the first activity
		// returned.
		GetDiscussions discussions = new GetDiscussions(null, true, 10);
		assertTrue(run(discussions));
		assertEquals("Hello from the game", discussions.activities.get(0).getActivityBasic().getText());
	}

	@Test
	public void registersLogsInLogsOutAndAsksForAPasswordReset() throws Exception {
		authenticateGame();
		String name = registerUser();
		logOut();
		// A wrong password must fail and leave the user session unidentified.
		assertFalse(logIn(name, "wrong password"));
		assertEquals(UserSession.State.unidentified, UserSession.getInstance().getState());
		// registerUser set the password to "pw-" plus the name, so this log-in succeeds.
		assertTrue(logIn(name, "pw-" + name));
		assertEquals(name, UserSession.getInstance().getUser().getEntityBasic().getDisplayName());
		ForgotPassword forgotPassword = new ForgotPassword();
		forgotPassword.email = name + "@example.com";
		assertTrue(run(forgotPassword));
		// The backend records each address it was asked to reset, which is how the request is
		// checked.
		assertTrue(backend.getPasswordResets().contains(name + "@example.com"));
	}

	@Test
	public void queuesAScoreOfflineAndFlushesItOnReconnect() throws Exception {
		authenticateGame();
		String name = registerUser();
		// setConnected idles the main looper, so the broadcast has already been handled and the
		// flag is false on the next line.
		setConnected(false);
		assertFalse(OperationHandler.connectivity);
		unity.submitScore("highscore", 77, false);
		UserPushNotifications pushToken = new UserPushNotifications();
		pushToken.token = "token-of-" + name;
		// While offline, the push token update goes straight to the operation handler rather than
		// through UnitySDK.
		OperationHandler.getInstance().sendOperation(pushToken);
		// Waits until queue queries 3 and 7 each report exactly one waiting entry.
		await(() -> Queue.getInstance().query(3).getCount() == 1 && Queue.getInstance().query(7).getCount() == 1);
		// it comes back on wifi, where the SDK talks over more connections
		Shadows.shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
						ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// The active network is set to connected wifi before the broadcast, so the SDK finds a
		// usable connection when it handles the broadcast and sends the queued work.
		setConnected(true);
		await(() -> ranking().stream().anyMatch(entry -> entry.endsWith(":" + name + ":77")));
		await(() -> backend.getPushTokens().stream().anyMatch(token -> token.optString("token").equals("token-of-" + name)));
		// After the flush, query 3 must be empty again.
		assertEquals(0, Queue.getInstance().query(3).getCount());
	}
}
