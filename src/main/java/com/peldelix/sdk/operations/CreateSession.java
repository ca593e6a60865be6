/*
 * Opens a new server session by sending a CREATE to "sessions/". It stores the returned id and
 * secret in the shared session under the SESSION type so later requests can use them. The request
 * is started with run() on the communication itself rather than through the communicator.
 */
package com.peldelix.sdk.operations;

import com.peldelix.sdk.Session;
import com.peldelix.sdk.UI.notification.NotificationManager;
import com.peldelix.sdk.communication.Communication;
import com.peldelix.sdk.communication.PeldelixCommunication;
import com.peldelix.sdk.observers.CommunicationObserver;
import com.peldelix.sdk.operation.Operation;
import com.peldelix.sdk.util.Log;

import org.json.JSONObject;

public class CreateSession extends Operation {

    @Override
    public void notify(NotificationManager notificationManager) {
    }

    @Override
    public void execute() {
        PeldelixCommunication communication = new PeldelixCommunication("sessions/");
        communication.setOperation(PeldelixCommunication.Operation.CREATE);
        communication.setObserver(new CommunicationObserver(false) {

            @Override
            protected void onComplete(Communication communication) {
                try {
                    // Expected shape: {"data":{"id":...,"secret":...}}. A missing key or a
                    // non-JSON body throws and ends up as failure.
                    JSONObject response = communication.getResponseBodyAsJSONObject();
                    JSONObject dataResponse = response.getJSONObject("data");
                    String sessionGuid = dataResponse.getString("id");
                    String sessionSecret = dataResponse.getString("secret");
                    // Stored before success is announced, so observers can read the new session
                    // from their callback.
                    session.put(Session.Entity.Type.SESSION, sessionGuid, sessionSecret);
                    callObserversOnSuccess();
                } catch (Exception e) {
                    Log.e("Peldelix", e.getMessage(), e);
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
