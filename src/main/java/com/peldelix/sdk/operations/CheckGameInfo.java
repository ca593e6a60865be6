/*
 * Reads the game held in the current session from "games/<guid>", preferring a cached reply, and
 * unpacks five parts of the response into the public fields. execute builds a READ request and
 * submits it to the communicator. The anonymous observer parses the body when the request
 * completes and then reports success or failure to this operation's observers. The fields mean
 * something only after a success callback. A parse error partway through leaves the fields already
 * assigned in place, and the later ones keep their previous values. With no game in the session,
 * nothing is sent and failure is reported at once.
 */
package com.peldelix.sdk.operations;

import com.peldelix.sdk.Session;
import com.peldelix.sdk.UI.notification.NotificationManager;
import com.peldelix.sdk.communication.Communication;
import com.peldelix.sdk.communication.PeldelixCommunication;
import com.peldelix.sdk.observers.CommunicationObserver;
import com.peldelix.sdk.operation.Operation;
import com.peldelix.sdk.resource.ParsingException;
import com.peldelix.sdk.resource.ResourceFactory;
import com.peldelix.sdk.resources.AchievementsSummary;
import com.peldelix.sdk.resources.EntityBasic;
import com.peldelix.sdk.resources.GameBasic;
import com.peldelix.sdk.resources.LeaderboardsSummary;
import com.peldelix.sdk.resources.PushNotificationsSummary;
import com.peldelix.sdk.util.Log;

import org.json.JSONException;

public class CheckGameInfo extends Operation {

    /**
     * Parsed from data.game of the response.
     */
    public GameBasic game;
    /**
     * Parsed from data.developer.data, one level deeper than the other parts.
     */
    public EntityBasic developer;
    public LeaderboardsSummary leaderboardsSummary;
    public AchievementsSummary achievementsSummary;
    public PushNotificationsSummary pushNotificationsSummary;

    @Override
    public void notify(NotificationManager notificationManager) {
    }

    @Override
    public void execute() {
        Session session = Session.getInstance();
        // The URL needs the game's guid, so without a game the request can't be formed and the
        // server is never contacted.
        if (session.has(Session.Entity.Type.GAME)) {
            PeldelixCommunication communication = new PeldelixCommunication(
                    "games/" + session.get(Session.Entity.Type.GAME).getGuid());
            communication.setOperation(PeldelixCommunication.Operation.READ);
            // Asks the communication to prefer a cached response, so repeated checks can be
            // answered without a fresh fetch.
            communication.setPreferCache(true);
            communication.setObserver(new CommunicationObserver(false) {

                @Override
                protected void onComplete(Communication communication) {
                    try {
                        // Each part is wrapped in its own factory and get(0) keeps the first
                        // resource. The body is re-read through getResponseBodyAsJSONObject for
                        // every part.
                        ResourceFactory<GameBasic> gameGetter = new ResourceFactory<>(
                                GameBasic.class,
                                communication.getResponseBodyAsJSONObject().getJSONObject("data")
                                        .getJSONObject("game")
                        );
                        game = gameGetter.get(0);

                        ResourceFactory<EntityBasic> developerGetter = new ResourceFactory<>(
                                EntityBasic.class,
                                communication.getResponseBodyAsJSONObject().getJSONObject("data")
                                        .getJSONObject("developer").getJSONObject("data")
                        );
                        developer = developerGetter.get(0);

                        ResourceFactory<LeaderboardsSummary> leaderboardsSummaryGetter = new ResourceFactory<>(
                                LeaderboardsSummary.class,
                                communication.getResponseBodyAsJSONObject().getJSONObject("data")
                                        .getJSONObject("leaderboardsSummary")
                        );
                        leaderboardsSummary = leaderboardsSummaryGetter.get(0);

                        ResourceFactory<AchievementsSummary> achievementsSummaryGetter = new ResourceFactory<>(
                                AchievementsSummary.class,
                                communication.getResponseBodyAsJSONObject().getJSONObject("data")
                                        .getJSONObject("achievementsSummary")
                        );
                        achievementsSummary = achievementsSummaryGetter.get(0);

                        ResourceFactory<PushNotificationsSummary> pushNotificationsSummaryGetter = new ResourceFactory<>(
                                PushNotificationsSummary.class,
                                communication.getResponseBodyAsJSONObject().getJSONObject("data")
                                        .getJSONObject("pushNotificationsSummary")
                        );
                        pushNotificationsSummary = pushNotificationsSummaryGetter.get(0);

                        // Fires only after all five assignments, so observers always see every
                        // field populated on success.
                        callObserversOnSuccess();
                    } catch (JSONException e) {
                        // A missing key such as "leaderboardsSummary" makes getJSONObject throw
                        // JSONException. A malformed resource gives ParsingException instead. Both
                        // are logged and reported as failure.
                        Log.e(getClass().getSimpleName(), e.getMessage(), e);
                        callObserversOnFailure();
                    } catch (ParsingException e) {
                        Log.e(getClass().getSimpleName(), e.getMessage(), e);
                        callObserversOnFailure();
                    }
                }

                @Override
                protected void onFailure(Communication communication) {
                    // Transport-level failure carries no body to parse, so it goes straight to the
                    // operation's observers.
                    callObserversOnFailure();
                }

            });
            communicator.submit(communication);
        } else {
            callObserversOnFailure();
        }
    }
}
