/*
 * Reads the unread notification counter from "notifications/counter", with caching turned off so
 * that each run reaches the server. The observer copies data.unreadNotificationsCounter from the
 * JSON response into unreadNotificationsCount. A missing key or a malformed body throws
 * JSONException, which reports failure.
 */
package com.peldelix.sdk.operations;

import com.peldelix.sdk.UI.notification.NotificationManager;
import com.peldelix.sdk.communication.Communication;
import com.peldelix.sdk.communication.PeldelixCommunication;
import com.peldelix.sdk.observers.CommunicationObserver;
import com.peldelix.sdk.operation.Operation;

import org.json.JSONException;

public class GetNotificationsCount extends Operation {

    /**
     * Stays 0 until the first successful read.
     */
    public int unreadNotificationsCount;

    @Override
    public void notify(NotificationManager manager) {
    }

    @Override
    public void execute() {
        String path = "notifications/counter";
        PeldelixCommunication communication = new PeldelixCommunication(path);
        communication.setOperation(PeldelixCommunication.Operation.READ);
        communication.setPreferCache(false);
        communication.setObserver(new CommunicationObserver(false) {
            @Override
            protected void onComplete(Communication communication) {
                try {
                    // Example: a body of {"data":{"unreadNotificationsCounter":3}} sets the field
                    // to 3 before success is reported.
                    GetNotificationsCount.this.unreadNotificationsCount = communication.getResponseBodyAsJSONObject().getJSONObject("data").getInt("unreadNotificationsCounter");
                    callObserversOnSuccess();
                } catch (JSONException e) {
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
