// Part of the stand-in for Amazon GameCircle, a game-services client that can't be had here: only the
// members the SDK calls, answering from standin.gamecircle.GameCircleService, in memory, with callbacks on
// the main thread as GameCircle delivers them.
package com.amazon.ags.api.leaderboards;

public class Leaderboard {

    private final String id;
    private final String name;
    private final String displayText;
    private final ScoreFormat scoreFormat;

    public Leaderboard(String id, String name, String displayText, ScoreFormat scoreFormat) {
        this.id = id;
        this.name = name;
        this.displayText = displayText;
        this.scoreFormat = scoreFormat;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDisplayText() {
        return displayText;
    }

    public ScoreFormat getScoreFormat() {
        return scoreFormat;
    }
}
