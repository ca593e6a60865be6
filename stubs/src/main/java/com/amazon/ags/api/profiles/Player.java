// Part of the stand-in for Amazon GameCircle, a game-services client that can't be had here: only the
// members the SDK calls, answering from standin.gamecircle.GameCircleService, in memory, with callbacks on
// the main thread as GameCircle delivers them.
package com.amazon.ags.api.profiles;

public class Player {

    private final String alias;

    public Player(String alias) {
        this.alias = alias;
    }

    public String getAlias() {
        return alias;
    }
}
