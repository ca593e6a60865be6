/*
 * Reads the session user's record from "users/<guid>" and keeps the raw response JSON in user,
 * without resource parsing or a cache preference. Failure is reported when the session has no
 * user, when the request fails, or when the body is not JSON.
 */
package com.peldelix.sdk.operations;

import com.peldelix.sdk.Session;
import com.peldelix.sdk.UI.notification.NotificationManager;
import com.peldelix.sdk.communication.Communication;
import com.peldelix.sdk.communication.PeldelixCommunication;
import com.peldelix.sdk.observers.CommunicationObserver;
import com.peldelix.sdk.operation.Operation;
import com.peldelix.sdk.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class GetAuthenticatedUser extends Operation {

    /**
     * The unparsed response object, set only on success.
     */
    public JSONObject user;

    @Override
    public void notify(NotificationManager notificationManager) {
    }

    @Override
    public void execute() {
        Session session = Session.getInstance();
        if (session.has(Session.Entity.Type.USER)) {
            PeldelixCommunication communication = new PeldelixCommunication(
                    "users/" + session.get(Session.Entity.Type.USER).getGuid());
            communication.setOperation(PeldelixCommunication.Operation.READ);
            communication.setObserver(new CommunicationObserver(false) {

                @Override
                protected void onComplete(Communication communication) {
                    try {
                        // The body is kept as-is, so JSONException from reading it is the only
                        // parse error caught.
                        user = communication.getResponseBodyAsJSONObject();
                        callObserversOnSuccess();
                    } catch (JSONException e) {
                        Log.e("Peldelix", e.getMessage(), e);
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
            // No user guid is available for the path, so failure is reported without a request.
            callObserversOnFailure();
        }
    }

}
