// Part of the stand-in for Amazon GameCircle, a game-services client that can't be had here: only the
// members the SDK calls, answering from standin.gamecircle.GameCircleService, in memory, with callbacks on
// the main thread as GameCircle delivers them.
package com.amazon.ags.constants.whispersync;

/** What wins when the cloud and the device both have new data. */
public enum ConflictStrategy {
    AUTO_RESOLVE_TO_CLOUD, AUTO_RESOLVE_TO_IGNORE, PLAYER_SELECT
}
