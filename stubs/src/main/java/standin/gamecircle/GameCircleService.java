// Stand-in for Amazon's GameCircle service, which can't be had here: in memory, it keeps the signed-in
// player, the game's leaderboards and scores, achievements with their progress and icons, the overlays
// shown, and the Whispersync cloud copy of the game's files, and answers the GameCircle stand-in's calls
// from what it was given.
package standin.gamecircle;

import com.amazon.ags.api.leaderboards.Leaderboard;
import com.amazon.ags.api.leaderboards.Score;
import com.amazon.ags.api.leaderboards.ScoreFormat;
import com.amazon.ags.api.profiles.Player;
import com.amazon.ags.constants.LeaderboardFilter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class GameCircleService {

    private static final GameCircleService instance = new GameCircleService();

    private String playerAlias;
    private final Set<String> friends = new HashSet<>();
    private final Map<String, Leaderboard> leaderboards = new LinkedHashMap<>();
    private final Map<String, Map<String, Long>> scores = new HashMap<>();
    private final Map<String, Float> achievements = new LinkedHashMap<>();
    private final Map<String, byte[]> icons = new HashMap<>();
    private final List<String> overlays = new ArrayList<>();
    private final List<Map<String, byte[]>> cloudVersions = new ArrayList<>();
    private int syncedVersion;
    private Map<String, byte[]> fetched;

    public static GameCircleService getInstance() {
        return instance;
    }

    /** Signs a player in to the service on this device, or out with null. */
    public synchronized void setPlayer(String alias) {
        playerAlias = alias;
    }

    public synchronized String getPlayerAlias() {
        return playerAlias;
    }

    public synchronized void addFriend(String alias) {
        friends.add(alias);
    }

    public synchronized void addLeaderboard(String id, String name, String displayText, ScoreFormat format) {
        leaderboards.put(id, new Leaderboard(id, name, displayText, format));
        scores.put(id, new HashMap<>());
    }

    /** Records another player's best score. */
    public synchronized void addScore(String leaderboardId, String alias, long score) {
        keepBest(leaderboardId, alias, score);
    }

    public synchronized void addAchievement(String id, byte[] icon) {
        achievements.put(id, 0f);
        icons.put(id, icon);
    }

    public synchronized float getProgress(String achievementId) {
        return achievements.get(achievementId);
    }

    public synchronized List<String> getOverlaysShown() {
        return new ArrayList<>(overlays);
    }

    /** Uploads files as another device of the player does: they become the cloud's newest copy. */
    public synchronized void uploadFromAnotherDevice(Map<String, byte[]> files) {
        cloudVersions.add(new LinkedHashMap<>(files));
    }

    /** The cloud's newest copy of the game's files, by their paths in the game's folder. */
    public synchronized Map<String, byte[]> getCloudFiles() {
        return cloudVersions.isEmpty() ? new HashMap<>() : new LinkedHashMap<>(cloudVersions.get(cloudVersions.size() - 1));
    }

    // ---------------------------------------------------------------- for the client

    public synchronized boolean submitScore(String leaderboardId, long score) {
        if (!leaderboards.containsKey(leaderboardId)) {
            return false;
        }
        keepBest(leaderboardId, playerAlias, score);
        return true;
    }

    private void keepBest(String leaderboardId, String alias, long score) {
        Map<String, Long> board = scores.get(leaderboardId);
        Long best = board.get(alias);
        boolean higherWins = leaderboards.get(leaderboardId).getScoreFormat() == ScoreFormat.NUMERIC;
        if (best == null || (higherWins ? score > best : score < best)) {
            board.put(alias, score);
        }
    }

    public synchronized List<Leaderboard> getLeaderboards() {
        return new ArrayList<>(leaderboards.values());
    }

    public synchronized Leaderboard getLeaderboard(String id) {
        return leaderboards.get(id);
    }

    /** The ranked scores of a leaderboard, best first; friends' and the player's only for a friends filter. */
    public synchronized List<Score> getScores(String leaderboardId, LeaderboardFilter filter) {
        if (!leaderboards.containsKey(leaderboardId)) {
            return null;
        }
        List<Map.Entry<String, Long>> board = new ArrayList<>(scores.get(leaderboardId).entrySet());
        boolean higherWins = leaderboards.get(leaderboardId).getScoreFormat() == ScoreFormat.NUMERIC;
        board.sort((a, b) -> higherWins ? Long.compare(b.getValue(), a.getValue()) : Long.compare(a.getValue(), b.getValue()));
        List<Score> ranked = new ArrayList<>();
        for (Map.Entry<String, Long> entry : board) {
            if (filter == LeaderboardFilter.FRIENDS_ALL_TIME && !friends.contains(entry.getKey())
                    && !entry.getKey().equals(playerAlias)) {
                continue;
            }
            ranked.add(new Score(new Player(entry.getKey()), ranked.size() + 1, entry.getValue()));
        }
        return ranked;
    }

    public synchronized boolean updateProgress(String achievementId, float percent) {
        if (!achievements.containsKey(achievementId)) {
            return false;
        }
        achievements.put(achievementId, Math.max(achievements.get(achievementId), Math.min(100f, percent)));
        return true;
    }

    public synchronized byte[] getIcon(String achievementId) {
        return icons.get(achievementId);
    }

    public synchronized void showOverlay(String overlay) {
        overlays.add(overlay);
    }

    public synchronized boolean hasNewCloudData() {
        return cloudVersions.size() > syncedVersion;
    }

    /** Fetches the newest cloud copy, to be unpacked. */
    public synchronized void takeCloudData() {
        fetched = getCloudFiles();
        syncedVersion = cloudVersions.size();
    }

    /** Fetches the cloud copy before the newest, to be unpacked. */
    public synchronized boolean takePreviousCloudData() {
        if (cloudVersions.size() < 2) {
            return false;
        }
        fetched = new LinkedHashMap<>(cloudVersions.get(cloudVersions.size() - 2));
        return true;
    }

    /** Uploads the files of a folder that the filter accepts, in its subfolders too. */
    public synchronized void upload(File directory, FilenameFilter filter) throws IOException {
        Map<String, byte[]> files = new LinkedHashMap<>();
        collect(directory, "", filter, files);
        cloudVersions.add(files);
        syncedVersion = cloudVersions.size();
    }

    private static void collect(File directory, String prefix, FilenameFilter filter, Map<String, byte[]> files) throws IOException {
        String[] names = directory.list();
        if (names == null) {
            return;
        }
        for (String name : names) {
            if (filter != null && !filter.accept(directory, name)) {
                continue;
            }
            File file = new File(directory, name);
            if (file.isDirectory()) {
                collect(file, prefix + name + "/", filter, files);
            } else {
                files.put(prefix + name, Files.readAllBytes(file.toPath()));
            }
        }
    }

    /** Writes the fetched files over the game's. */
    public synchronized void unpack(File directory) throws IOException {
        if (fetched == null) {
            return;
        }
        for (Map.Entry<String, byte[]> file : fetched.entrySet()) {
            File target = new File(directory, file.getKey());
            target.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(target)) {
                out.write(file.getValue());
            }
        }
        fetched = null;
    }
}
