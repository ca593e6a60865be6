// Part of the stand-in for Amazon GameCircle, a game-services client that can't be had here: only the
// members the SDK calls, answering from standin.gamecircle.GameCircleService, in memory, with callbacks on
// the main thread as GameCircle delivers them.
package com.amazon.ags.api.leaderboards;

import com.amazon.ags.api.AGResponseHandle;
import com.amazon.ags.api.ErrorCode;
import com.amazon.ags.constants.LeaderboardFilter;

import java.util.Collections;
import java.util.List;

import standin.gamecircle.GameCircleService;

/** The game's leaderboards; without the Leaderboards feature every call fails. */
public class LeaderboardsClient {

    private final boolean enabled;
    private final GameCircleService service = GameCircleService.getInstance();

    public LeaderboardsClient(boolean enabled) {
        this.enabled = enabled;
    }

    public AGResponseHandle<SubmitScoreResponse> submitScore(String leaderboardId, long score) {
        boolean known = enabled && service.submitScore(leaderboardId, score);
        return new AGResponseHandle<>(new SubmitScoreResponse(known ? ErrorCode.NONE : ErrorCode.DATA_VALIDATION_ERROR));
    }

    public void showLeaderboardsOverlay() {
        service.showOverlay("leaderboards");
    }

    public AGResponseHandle<GetLeaderboardsResponse> getLeaderboards() {
        return new AGResponseHandle<>(enabled ? new GetLeaderboardsResponse(ErrorCode.NONE, service.getLeaderboards())
                : new GetLeaderboardsResponse(ErrorCode.UNRECOVERABLE, Collections.<Leaderboard>emptyList()));
    }

    public AGResponseHandle<GetPlayerScoreResponse> getLocalPlayerScore(String leaderboardId, LeaderboardFilter filter) {
        List<Score> scores = enabled ? service.getScores(leaderboardId, filter) : null;
        if (scores != null) {
            for (Score score : scores) {
                if (score.getPlayer().getAlias().equals(service.getPlayerAlias())) {
                    return new AGResponseHandle<>(new GetPlayerScoreResponse(ErrorCode.NONE, score.getRank(), score.getScoreValue()));
                }
            }
        }
        return new AGResponseHandle<>(new GetPlayerScoreResponse(ErrorCode.DATA_VALIDATION_ERROR, -1, 0));
    }

    /** The scores from a rank (counting from 1) on. */
    public AGResponseHandle<GetScoresResponse> getScores(String leaderboardId, LeaderboardFilter filter, int startRank, int count) {
        List<Score> scores = enabled ? service.getScores(leaderboardId, filter) : null;
        if (scores == null) {
            return new AGResponseHandle<>(new GetScoresResponse(ErrorCode.DATA_VALIDATION_ERROR, null, null));
        }
        int from = Math.min(scores.size(), Math.max(0, startRank - 1));
        return new AGResponseHandle<>(new GetScoresResponse(ErrorCode.NONE, service.getLeaderboard(leaderboardId),
                scores.subList(from, Math.min(scores.size(), from + count))));
    }
}
