/*
 * Fetches a page of comment entities for one target from the "activities" endpoint and keeps them,
 * reversed, in the public activities field. execute builds a JSON read request, attaches an
 * observer and runs the communication. The observer parses a 200 response into a ResourceFactory
 * and then reports success to the operation's observers. Any other status, a JSON or parsing
 * error, or a transport failure reports failure instead. Read activities only after a success
 * callback, because it is assigned inside onComplete.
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
import org.json.JSONObject;

public class GetComments extends Operation {

    /**
     * Set only after a 200 response parses; it is null until then and is replaced on every
     * successful run.
     */
    public ResourceFactory<Entity> activities;

    public Communication communication;

    /**
     * Picks the paging direction when anchorID is set: true asks for items after the anchor, false
     * for items before it.
     */
    private boolean newer;

    /**
     * When null, the request asks for a first page with "limit"; otherwise paging is relative to
     * this ID.
     */
    private String anchorID;

    private String targetID;

    /**
     * Page size, sent as "limit" or "count"; it stays 5 because nothing here changes it.
     */
    private int count = 5;

    public GetComments(String targetID, String anchorID, boolean newer) {
        this.targetID = targetID;
        this.newer = newer;
        this.anchorID = anchorID;
    }

    @Override
    public void notify(NotificationManager manager) {
    }

    @Override
    public void execute() {
        PeldelixCommunication communication = new PeldelixCommunication("activities");
        communication.setOperation(PeldelixCommunication.Operation.READ);
        try {
            JSONObject json = new JSONObject();
            // Example: anchorID null gives {"limit":5,"target":...}; anchorID "a1" with newer
            // false gives {"beforeID":"a1","count":5,"target":...}.
            if (this.anchorID == null) {
                json.put("limit", this.count);
            } else {
                json.put((newer) ? "afterID" : "beforeID", this.anchorID);
                json.put("count", this.count);
            }
            json.put("target", targetID);
            communication.setRequestBody(json.toString());
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        communication.setObserver(new CommunicationObserver(false) {
            @Override
            protected void onComplete(Communication communication) {
                // Only status 200 is parsed; any other code is routed to onFailure, so observers
                // hear of it the same way as a transport error.
                if (communication.getResponseCode() == 200) {
                    try {
                        JSONObject response = communication.getResponseBodyAsJSONObject();
                        GetComments.this.activities = new ResourceFactory<Entity>(Entity.class, response);
                        // The parsed order is reversed before observers are notified, so success
                        // listeners see the reversed list.
                        GetComments.this.activities.reverse();
                        callObserversOnSuccess();
                    } catch (JSONException e1) {
                        Log.e(this.getClass().getSimpleName(), e1.getMessage(), e1);
                        callObserversOnFailure();
                    } catch (ParsingException e1) {
                        Log.e(this.getClass().getSimpleName(), e1.getMessage(), e1);
                        callObserversOnFailure();
                    }
                } else {
                	onFailure(communication);
                }
            }

            @Override
            protected void onFailure(Communication communication) {
                callObserversOnFailure();
            }
        });
        communication.run();
    }
}
