// Part of the stand-in for Amazon GameCircle, a game-services client that can't be had here: only the
// members the SDK calls, answering from standin.gamecircle.GameCircleService, in memory, with callbacks on
// the main thread as GameCircle delivers them.
package com.amazon.ags.api.profiles;

import com.amazon.ags.api.AGResponseHandle;

import standin.gamecircle.GameCircleService;

public class ProfilesClient {

    public AGResponseHandle<RequestPlayerProfileResponse> getLocalPlayerProfile() {
        String alias = GameCircleService.getInstance().getPlayerAlias();
        return new AGResponseHandle<>(new RequestPlayerProfileResponse(alias == null ? null : new Player(alias)));
    }
}
