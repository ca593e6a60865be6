/*
 * Fetches the achievements of the session's game from "games/<guid>/achievements". The whole
 * parsed factory is kept in achievements, so every entry is available, not just the first. The
 * request is started with run() on the communication and sets no cache preference. Without a game
 * in the session, failure is reported immediately.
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
import com.peldelix.sdk.resources.Achievement;
import com.peldelix.sdk.util.Log;

import org.json.JSONException;

public class GetAchievements extends Operation {

    /**
     * Null until a run succeeds. After success it wraps the full response body.
     */
    public ResourceFactory<Achievement> achievements;

    @Override
    public void notify(NotificationManager notificationManager) {
    }

    @Override
    public void execute() {
        if (session.has(Session.Entity.Type.GAME)) {
            String baseUrl = "";
            PeldelixCommunication communication = new PeldelixCommunication(
                    baseUrl + "games/"
                            + session.get(Session.Entity.Type.GAME).getGuid()
                            + "/achievements"
            );
            communication.setOperation(PeldelixCommunication.Operation.READ);
            communication.setObserver(new CommunicationObserver(false) {
                @Override
                protected void onComplete(Communication communication) {
                    try {
                        // The whole body goes to the factory unwrapped. Callers read individual
                        // achievements from the factory.
                        achievements = new ResourceFactory<>(
                                Achievement.class,
                                communication.getResponseBodyAsJSONObject()
                        );
                        callObserversOnSuccess();
                    } catch (JSONException e) {
                        // JSON and parsing errors are logged under this observer's class name and
                        // reported as failure.
                        Log.e(getClass().getSimpleName(), e.getMessage(), e);
                        callObserversOnFailure();
                    } catch (ParsingException pe) {
                        Log.e(getClass().getSimpleName(), pe.getMessage(), pe);
                        callObserversOnFailure();
                    }
                }

                @Override
                protected void onFailure(Communication communication) {
                    callObserversOnFailure();
                }
            });
            communication.run();
        } else {
            // The URL needs the game's guid, so there is nothing to request without a game.
            callObserversOnFailure();
        }
    }

}
