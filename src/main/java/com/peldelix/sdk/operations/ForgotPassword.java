/*
 * Requests a password reset for email by sending {"email":...} to "resetpassword". Success is
 * decided by a "responseCode" field inside the JSON body, not by the HTTP status.
 */
package com.peldelix.sdk.operations;

import com.peldelix.sdk.UI.notification.NotificationManager;
import com.peldelix.sdk.communication.Communication;
import com.peldelix.sdk.communication.PeldelixCommunication;
import com.peldelix.sdk.observers.CommunicationObserver;
import com.peldelix.sdk.operation.Operation;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgotPassword extends Operation {

    public String email;

    @Override
    public void notify(NotificationManager notificationManager) {
    }

    @Override
    public void execute() {
        PeldelixCommunication communication = new PeldelixCommunication("resetpassword");
        communication.setOperation(PeldelixCommunication.Operation.CREATE);
        // JSONObject.quote adds the surrounding quotes and escapes the text. For example, a"b
        // becomes "a\"b", so the body stays valid JSON.
        communication.setRequestBody("{\"email\":" + JSONObject.quote(email) + "}");
        communication.setObserver(new CommunicationObserver(false) {

            @Override
            protected void onComplete(Communication communication) {
                try {
                    int responseCode = communication.getResponseBodyAsJSONObject().getInt("responseCode");
                    // Only 201 in the body counts as success. A body reporting 200, or lacking a
                    // numeric responseCode, reports failure.
                    if (responseCode == 201) {
                        callObserversOnSuccess();
                    } else {
                        callObserversOnFailure();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    callObserversOnFailure();
                }
            }

            @Override
            protected void onFailure(Communication communication) {
                // A transport failure has no body to inspect, so failure is reported directly.
                callObserversOnFailure();
            }

        });
        communication.run();
    }
}
