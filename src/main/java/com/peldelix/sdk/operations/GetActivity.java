/*
 * Loads one activity by guid from "activities/<guid>" and stores the first Entity parsed from the
 * response body in activity. The request is submitted through the communicator with cache
 * preference off. Parse errors and request failures both report failure.
 */
package com.peldelix.sdk.operations;

import com.peldelix.sdk.UI.notification.NotificationManager;
import com.peldelix.sdk.communication.Communication;
import com.peldelix.sdk.communication.PeldelixCommunication;
import com.peldelix.sdk.observers.CommunicationObserver;
import com.peldelix.sdk.operation.Operation;
import com.peldelix.sdk.resource.ParsingException;
import com.peldelix.sdk.resource.ResourceFactory;
import com.peldelix.sdk.resources.Entity;
import com.peldelix.sdk.util.Log;

import org.json.JSONException;

public class GetActivity extends Operation {

    /**
     * Must be set before execute. It is appended to the path as-is, so a null guid produces
     * "activities/null".
     */
    public String guid;
    /**
     * Null until a run succeeds.
     */
    public Entity activity;

    @Override
    public void notify(NotificationManager notificationManager) {
    }

    @Override
    public void execute() {
        PeldelixCommunication communication = new PeldelixCommunication("activities/" + guid);
        // Cache preference is off here, unlike the Check operations, so the activity is requested
        // from the server each time.
        communication.setPreferCache(false);
        communication.setObserver(new CommunicationObserver(false) {

            @Override
            protected void onComplete(Communication communication) {
                try {
                    ResourceFactory<Entity> factory = new ResourceFactory<>(
                            Entity.class,
                            communication.getResponseBodyAsJSONObject()
                    );
                    // Only the first parsed resource is kept.
                    activity = factory.get(0);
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
    }

}
