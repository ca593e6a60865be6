/*
 * Fetches a page of the user's notifications from the "notifications" path into notifications.
 * Without an anchor the body holds a [0, count] limit pair. With an anchor it names the anchor
 * under afterID or beforeID and adds count. The observer parses the response body whatever the
 * status; a JSON or parsing error, or a transport failure, ends in callObserversOnFailure. A JSON
 * error while building the body is rethrown unchecked.
 */
package com.peldelix.sdk.operations;

import com.peldelix.sdk.UI.notification.NotificationManager;
import com.peldelix.sdk.communication.Communication;
import com.peldelix.sdk.communication.PeldelixCommunication;
import com.peldelix.sdk.observers.CommunicationObserver;
import com.peldelix.sdk.operation.Operation;
import com.peldelix.sdk.resource.ParsingException;
import com.peldelix.sdk.resource.ResourceFactory;
import com.peldelix.sdk.resources.Notification;
import com.peldelix.sdk.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetNotifications extends Operation {

    /**
     * Replaced on each successful parse; read it from a success callback.
     */
    public ResourceFactory<Notification> notifications;

    private String anchorID;

    /**
     * true selects afterID and false selects beforeID; it is ignored when anchorID is null.
     */
    private boolean newer;

    /**
     * Example: count 20 with no anchor sends {"limit":[0,20]}; with anchor "n7" and newer false it
     * sends {"beforeID":"n7","count":20}.
     */
    private int count;

    public GetNotifications(String anchorID, boolean newer, int count) {
        this.anchorID = anchorID;
        this.newer = newer;
        this.count = count;
    }

    @Override
    public void notify(NotificationManager manager) {
    }

    @Override
    public void execute() {
        String path = "notifications";
        PeldelixCommunication communication = new PeldelixCommunication(path);
        communication.setOperation(PeldelixCommunication.Operation.READ);
        try {
            JSONObject json = new JSONObject();
            if (this.anchorID == null) {
                JSONArray limit = new JSONArray();
                limit.put(0);
                limit.put(this.count);
                json.put("limit", limit);
            } else {
                json.put((newer) ? "afterID" : "beforeID", this.anchorID);
                json.put("count", this.count);
            }
            communication.setRequestBody(json.toString());
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        communication.setObserver(new CommunicationObserver(false) {
            @Override
            protected void onComplete(Communication communication) {
                try {
                    GetNotifications.this.notifications = new ResourceFactory<Notification>(Notification.class, communication.getResponseBodyAsJSONObject());
                    callObserversOnSuccess();
                } catch (JSONException e) {
                    Log.e(this.getClass().getSimpleName(), e.getMessage(), e);
                    callObserversOnFailure();
                } catch (ParsingException e) {
                    Log.e(this.getClass().getSimpleName(), e.getMessage(), e);
                    callObserversOnFailure();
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
