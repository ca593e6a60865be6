// Part of the stand-in for Amazon GameCircle, a game-services client that can't be had here: only the
// members the SDK calls, answering from standin.gamecircle.GameCircleService, in memory, with callbacks on
// the main thread as GameCircle delivers them.
package com.amazon.ags.api.achievements;

import com.amazon.ags.api.AGResponseHandle;
import com.amazon.ags.api.ErrorCode;
import com.amazon.ags.constants.IconSize;

import standin.gamecircle.GameCircleService;

/** The game's achievements; without the Achievements feature every call fails. */
public class AchievementsClient {

    private final boolean enabled;
    private final GameCircleService service = GameCircleService.getInstance();

    public AchievementsClient(boolean enabled) {
        this.enabled = enabled;
    }

    /** Sets the player's progress (percent) of an achievement. */
    public AGResponseHandle<UpdateProgressResponse> updateProgress(String achievementId, float percentComplete, String userData) {
        boolean known = enabled && service.updateProgress(achievementId, percentComplete);
        return new AGResponseHandle<>(new UpdateProgressResponse(known ? ErrorCode.NONE : ErrorCode.DATA_VALIDATION_ERROR));
    }

    public void showAchievementsOverlay() {
        service.showOverlay("achievements");
    }

    public AGResponseHandle<LoadIconResponse> loadIcon(String achievementId, IconSize size, boolean unlocked) {
        return new AGResponseHandle<>(new LoadIconResponse(enabled ? service.getIcon(achievementId) : null));
    }
}
