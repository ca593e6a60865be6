// Part of the stand-in for Amazon GameCircle, a game-services client that can't be had here: only the
// members the SDK calls, answering from standin.gamecircle.GameCircleService, in memory, with callbacks on
// the main thread as GameCircle delivers them.
package com.amazon.ags.api;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.amazon.ags.api.achievements.AchievementsClient;
import com.amazon.ags.api.leaderboards.LeaderboardsClient;
import com.amazon.ags.api.overlay.PopUpLocation;
import com.amazon.ags.api.profiles.ProfilesClient;
import com.amazon.ags.api.whispersync.WhisperSyncClient;

import java.util.EnumSet;

import standin.gamecircle.GameCircleService;

/** The game's client of GameCircle: ready once a player is signed in to the service. */
public class AmazonGamesClient {

    private static AmazonGamesClient instance;

    private final Application application;
    private final EnumSet<AmazonGamesFeature> features;
    private PopUpLocation popUpLocation = PopUpLocation.TOP_CENTER;

    private AmazonGamesClient(Application application, EnumSet<AmazonGamesFeature> features) {
        this.application = application;
        this.features = features;
    }

    public static AmazonGamesClient initialize(Application application, final AmazonGamesCallback callback,
            EnumSet<AmazonGamesFeature> features) {
        final AmazonGamesClient client = new AmazonGamesClient(application, features);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (GameCircleService.getInstance().getPlayerAlias() == null) {
                callback.onServiceNotReady(AmazonGamesStatus.SERVICE_NOT_OPTED_IN);
            } else {
                instance = client;
                callback.onServiceReady();
            }
        });
        return client;
    }

    public static AmazonGamesClient getInstance() {
        return instance;
    }

    public ProfilesClient getProfilesClient() {
        return new ProfilesClient();
    }

    public LeaderboardsClient getLeaderboardsClient() {
        return new LeaderboardsClient(features.contains(AmazonGamesFeature.Leaderboards));
    }

    public AchievementsClient getAchievementsClient() {
        return new AchievementsClient(features.contains(AmazonGamesFeature.Achievements));
    }

    public WhisperSyncClient getWhisperSyncClient() {
        return new WhisperSyncClient(application.getFilesDir());
    }

    public void setPopUpLocation(PopUpLocation popUpLocation) {
        this.popUpLocation = popUpLocation;
    }

    public PopUpLocation getPopUpLocation() {
        return popUpLocation;
    }
}
