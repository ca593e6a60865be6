// Part of the stand-in for Amazon GameCircle, a game-services client that can't be had here: only the
// members the SDK calls, answering from standin.gamecircle.GameCircleService, in memory, with callbacks on
// the main thread as GameCircle delivers them.
package com.amazon.ags.api.leaderboards;

import com.amazon.ags.api.profiles.Player;

public class Score {

    private final Player player;
    private final int rank;
    private final long scoreValue;

    public Score(Player player, int rank, long scoreValue) {
        this.player = player;
        this.rank = rank;
        this.scoreValue = scoreValue;
    }

    public Player getPlayer() {
        return player;
    }

    public int getRank() {
        return rank;
    }

    public String getScoreString() {
        return String.valueOf(scoreValue);
    }

    public long getScoreValue() {
        return scoreValue;
    }
}
