/*
 * Fetches the users active in the session's game from "games/.../activeusers", preferring a cached
 * reply. On success it replaces activeUsers with a factory parsed from the response body. Failure
 * is reported on parse errors, on request failure, or at once when the session has no game.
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
import com.peldelix.sdk.resources.UserBasic;
import com.peldelix.sdk.util.Log;

import org.json.JSONException;

public class GetActiveUsers extends Operation {

    /**
     * Never null: the constructor fills it before execute runs.
     */
    public ResourceFactory<UserBasic> activeUsers;

    /**
     * Starts with a factory built only from the class, so callers can read activeUsers before or
     * without a successful run.
     */
    public GetActiveUsers() {
        activeUsers = new ResourceFactory<>(UserBasic.class);
    }

    @Override
    public void notify(NotificationManager notificationManager) {
    }

    @Override
    public void execute() {
        if (session.has(Session.Entity.Type.GAME)) {
            PeldelixCommunication communication = new PeldelixCommunication(
                    "games/"
                            + session.get(Session.Entity.Type.GAME)
                            + "/activeusers");
            communication.setOperation(PeldelixCommunication.Operation.READ);
            communication.setPreferCache(true);
            communication.setObserver(new CommunicationObserver(false) {

                @Override
                protected void onComplete(Communication communication) {
                    try {
                        // Replaced wholesale on success. On any failure the previous instance,
                        // initially the constructor's, stays in place.
                        activeUsers = new ResourceFactory<>(
                                UserBasic.class,
                                communication.getResponseBodyAsJSONObject()
                        );
                        // Observers are told only after the new factory is assigned.
                        callObserversOnSuccess();
                    } catch (JSONException e) {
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
            communicator.submit(communication);
        } else {
            // Without a game the factory is left as it was and failure is reported without a
            // request.
            callObserversOnFailure();
        }
    }

}
