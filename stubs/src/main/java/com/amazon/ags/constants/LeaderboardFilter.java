// Part of the stand-in for Amazon GameCircle, a game-services client that can't be had here: only the
// members the SDK calls, answering from standin.gamecircle.GameCircleService, in memory, with callbacks on
// the main thread as GameCircle delivers them.
package com.amazon.ags.constants;

/** Whose scores: everyone's, or the player's friends'. */
public enum LeaderboardFilter {
    GLOBAL_ALL_TIME, FRIENDS_ALL_TIME;

    public static LeaderboardFilter fromOrdinal(int ordinal) {
        return values()[ordinal];
    }
}
