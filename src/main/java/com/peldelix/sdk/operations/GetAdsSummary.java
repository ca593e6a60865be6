/*
 * Fetches the ads summary of the session's game from "games/<guid>/ads/summary". When the summary
 * is enabled, it is handed with the application context to AdProviderFactory. A non-200 reply, a
 * request failure, or a missing game calls queue() instead of failing. Errors while parsing a 200
 * reply report failure. serialize and deserialize carry no data, since the operation keeps no
 * fields of its own to restore.
 */
package com.peldelix.sdk.operations;

import android.content.Context;

import com.peldelix.sdk.Session;
import com.peldelix.sdk.UI.notification.NotificationManager;
import com.peldelix.sdk.ads.AdProviderFactory;
import com.peldelix.sdk.communication.Communication;
import com.peldelix.sdk.communication.PeldelixCommunication;
import com.peldelix.sdk.observers.CommunicationObserver;
import com.peldelix.sdk.operation.QueueableOperation;
import com.peldelix.sdk.resource.ParsingException;
import com.peldelix.sdk.resource.ResourceFactory;
import com.peldelix.sdk.resources.AdsSummary;
import com.peldelix.sdk.util.Log;

import org.json.JSONException;

public class GetAdsSummary extends QueueableOperation {

    @Override
    public int getOperationType() {
        // The type constant that identifies this queueable operation.
        return ADS_SUMMARY;
    }

    @Override
    public String serialize() throws JSONException {
        // There are no fields to persist, so no serialized form is produced.
        return null;
    }

    @Override
    public void deserialize(String serializedData) throws JSONException {

    }

    @Override
    public void notify(NotificationManager notificationManager) {
    }

    @Override
    public void execute() {
        if (session.has(Session.Entity.Type.GAME)) {
            PeldelixCommunication communication = new PeldelixCommunication(
                    "games/" + session.get(Session.Entity.Type.GAME).getGuid() + "/ads/summary");
            communication.setOperation(PeldelixCommunication.Operation.READ);
            communication.setObserver(new CommunicationObserver(false) {

                @Override
                protected void onComplete(Communication communication) {
                    // Only a 200 reply is parsed. Any other status is queued rather than reported.
                    if (communication.getResponseCode() == 200) {
                        try {
                            ResourceFactory<AdsSummary> factory = new ResourceFactory<>(
                                    AdsSummary.class,
                                    communication.getResponseBodyAsJSONObject()
                            );
                            // The first resource of the response is taken as the summary.
                            AdsSummary adsSummary = factory.get(0);
                            // A disabled summary is parsed but not passed to the ad providers.
                            if (adsSummary.isEnabled()) {
                                // The application context comes from the operation's handler.
                                Context context = getHandler().getApplicationContext();
                                AdProviderFactory.getInstance().readAdsSummary(context, adsSummary);
                            }
                        } catch (JSONException e) {
                            Log.e(getClass().getSimpleName(), e.getMessage(), e);
                            callObserversOnFailure();
                        } catch (ParsingException pe) {
                            Log.e(getClass().getSimpleName(), pe.getMessage(), pe);
                            callObserversOnFailure();
                        }
                    } else {
                        queue();
                    }
                }

                @Override
                protected void onFailure(Communication communication) {
                    // A transport failure also re-queues the operation rather than reporting
                    // failure.
                    queue();
                }

            });
            communication.run();
        } else {
            // Without a game the request can't be built, so the operation is queued for later.
            queue();
        }
    }

}
