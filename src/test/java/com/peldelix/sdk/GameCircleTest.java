/*
 * Drives GameCirclePlugin against a GameCircleService whose player, leaderboards, achievements and
 * cloud files each test sets up, and reads the plugin's answers from the messages it sends Unity.
 * Each answer is a string "GameCircleManager.<name>(<payload>)" in UnityPlayer.sentMessages, which
 * the @Before method clears and message() searches. Ids are suffixed with a per-test random alias,
 * so entries left in the shared service by other tests do not collide.
 */
package com.peldelix.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.amazon.GameCirclePlugin;
import com.amazon.ags.api.leaderboards.ScoreFormat;
import com.unity3d.player.UnityPlayer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.UUID;

import standin.gamecircle.GameCircleService;

public class GameCircleTest extends SdkTest {

	private final GameCircleService service = GameCircleService.getInstance();
	/**
	 * Six characters of a random UUID; also reused to make board and achievement ids unique.
	 */
	private final String alias = "alice-" + UUID.randomUUID().toString().substring(0, 6);
	private GameCirclePlugin plugin;

	@Before
	public void startGameCircle() throws Exception {
		// Cleared under the list's own lock, so message() finds answers from this test only.
		synchronized (UnityPlayer.sentMessages) {
			UnityPlayer.sentMessages.clear();
		}
		service.setPlayer(alias);
		plugin = GameCirclePlugin.instance();
		// Each test starts only after the plugin reports serviceReady.
		plugin.init(false, true, true, true);
		await(() -> UnityPlayer.sentMessages.contains("GameCircleManager.serviceReady()"));
	}

	/** The payload of the first message of that name that Unity was sent. */
	private String message(String name) throws Exception {
		String prefix = "GameCircleManager." + name + "(";
		// Polls until such a message exists, then returns the payload of the earliest match.
		await(() -> UnityPlayer.sentMessages.stream().anyMatch(message -> message.startsWith(prefix)));
		synchronized (UnityPlayer.sentMessages) {
			for (String message : UnityPlayer.sentMessages) {
				if (message.startsWith(prefix)) {
					// Cuts off the prefix and the closing parenthesis:
					// "GameCircleManager.playerAliasReceived(alice-abc123)" gives "alice-abc123".
					return message.substring(prefix.length(), message.length() - 1);
				}
			}
		}
		return null;
	}

	@Test
	public void tellsThePlayersAlias() throws Exception {
		plugin.requestLocalPlayerProfile();
		assertEquals(alias, message("playerAliasReceived"));
	}

	@Test
	public void ranksSubmittedScoresAndRefusesAnUnknownLeaderboard() throws Exception {
		String board = "board-" + alias;
		service.addLeaderboard(board, "Best", "Points", ScoreFormat.NUMERIC);
		service.addScore(board, "bob", 500);
		service.addScore(board, "carol", 100);
		// Of the two submissions only the better one counts: the local score below is rank 2 with
		// 300, between bob's 500 and carol's 100, and "2|||300" joins the rank and the score with
		// three bars.
		plugin.submitScore(board, 300);
		plugin.submitScore(board, 200);
		message("submitScoreSucceeded");
		plugin.requestLeaderboards();
		assertTrue(message("requestLeaderboardsSucceeded").contains("\"id\":\"" + board + "\""));
		plugin.requestLocalPlayerScore(board, 0);
		assertEquals("2|||300", message("requestLocalPlayerScoreSucceeded"));
		plugin.requestScores(board, 0, 1, 10);
		JSONArray scores = new JSONObject(message("requestScoresSucceeded")).getJSONArray("scores");
		assertEquals("bob 1 500, " + alias + " 2 300, carol 3 100", scores.getJSONObject(0).getString("playerAlias") + " "
				+ scores.getJSONObject(0).getInt("rank") + " " + scores.getJSONObject(0).getLong("scoreValue") + ", "
				+ scores.getJSONObject(1).getString("playerAlias") + " " + scores.getJSONObject(1).getInt("rank") + " "
				+ scores.getJSONObject(1).getLong("scoreValue") + ", " + scores.getJSONObject(2).getString("playerAlias") + " "
				+ scores.getJSONObject(2).getInt("rank") + " " + scores.getJSONObject(2).getLong("scoreValue"));
		// A board the service does not know is refused with DATA_VALIDATION_ERROR.
		plugin.submitScore("no-such-board", 1);
		assertEquals("DATA_VALIDATION_ERROR", message("submitScoreFailed"));
	}

	@Test
	public void updatesAchievementProgressAndWritesItsIcon() throws Exception {
		String achievement = "ach-" + alias;
		byte[] icon = standin.Png.solid(4, 4, 0x00FF00);
		service.addAchievement(achievement, icon);
		// The same icon is registered under an id containing a slash, whose load must fail and
		// name the folder in its error.
		service.addAchievement("no-folder/" + achievement, icon);
		plugin.updateAchievementProgress(achievement, 50f, "");
		message("updateAchievementSucceeded");
		assertEquals(50f, service.getProgress(achievement), 0.01);
		plugin.loadIcon(achievement);
		// The success payload is the path of the written icon file, whose bytes must equal the
		// registered icon.
		assertArrayEquals(icon, Files.readAllBytes(new File(message("loadIconSucceeded")).toPath()));
		plugin.loadIcon("no-folder/" + achievement);
		assertTrue(message("loadIconFailed").contains("no-folder"));
	}

	@Test
	public void uploadsTheGamesFilesAndUnpacksNewCloudData() throws Exception {
		File files = activityController.get().getFilesDir();
		Files.write(new File(files, "level.dat").toPath(), "level 1".getBytes(StandardCharsets.UTF_8));
		Files.write(new File(files, "notes.txt").toPath(), "not synced".getBytes(StandardCharsets.UTF_8));
		// Only files ending in ".dat" are uploaded, so notes.txt stays local.
		plugin.whisperSyncSynchronizeProgress("Level 1", ".dat", "AUTO_RESOLVE_TO_CLOUD");
		message("onGameUploadSuccess");
		assertEquals(Collections.singleton("level.dat"), service.getCloudFiles().keySet());
		// Puts newer data in the cloud as another device would; the next synchronize must
		// overwrite the local file with it.
		service.uploadFromAnotherDevice(Collections.singletonMap("level.dat", "level 9".getBytes(StandardCharsets.UTF_8)));
		plugin.whisperSyncSynchronize("AUTO_RESOLVE_TO_CLOUD");
		message("onNewGameData");
		assertEquals("level 9", new String(Files.readAllBytes(new File(files, "level.dat").toPath()), StandardCharsets.UTF_8));
	}
}
