// Part of the stand-in for Amazon GameCircle, a game-services client that can't be had here: only the
// members the SDK calls, answering from standin.gamecircle.GameCircleService, in memory, with callbacks on
// the main thread as GameCircle delivers them.
package com.amazon.ags.api.leaderboards;

import com.amazon.ags.api.ErrorCode;
import com.amazon.ags.api.RequestResponse;

import java.util.List;

public class GetScoresResponse extends RequestResponse {

    private final Leaderboard leaderboard;
    private final List<Score> scores;

    public GetScoresResponse(ErrorCode error, Leaderboard leaderboard, List<Score> scores) {
        super(error);
        this.leaderboard = leaderboard;
        this.scores = scores;
    }

    public String getLeaderboardId() {
        return leaderboard.getId();
    }

    public String getLeaderboardName() {
        return leaderboard.getName();
    }

    public String getDisplayText() {
        return leaderboard.getDisplayText();
    }

    public ScoreFormat getScoreFormat() {
        return leaderboard.getScoreFormat();
    }

    public int getNumScores() {
        return scores.size();
    }

    public List<Score> getScores() {
        return scores;
    }
}
