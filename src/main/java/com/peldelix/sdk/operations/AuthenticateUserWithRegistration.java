/*
 * Creates a basic account and then signs in with it. If the two password entries match, it sends a
 * CREATE to users/basic with the username, email, password and analytics distinct id. A
 * responseCode of 201 in the body starts an AuthenticateUserWithUsernameOrEmail run through
 * OperationHandler using the email and password, and this operation's success or failure follows
 * that login's result. A 412 is reported as success without any login, while any other code, a
 * parse error or a transport failure is reported as failure.
 */
package com.peldelix.sdk.operations;

import com.peldelix.sdk.UI.notification.NotificationManager;
import com.peldelix.sdk.analytics.AnalyticsProvider;
import com.peldelix.sdk.communication.Communication;
import com.peldelix.sdk.communication.PeldelixCommunication;
import com.peldelix.sdk.observers.CommunicationObserver;
import com.peldelix.sdk.observers.OperationObserver;
import com.peldelix.sdk.operation.Operation;
import com.peldelix.sdk.operation.OperationBase;
import com.peldelix.sdk.operation.OperationHandler;
import com.peldelix.sdk.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthenticateUserWithRegistration extends Operation {
    public String username;
    public String email;
    public String password;
    public String passwordRepeated;

    /**
     * Holds the last reply worth inspecting: the registration response, replaced by the login
     * operation's communication when the follow-up login succeeds.
     */
    public Communication communication;

    private String analyticsUserId = AnalyticsProvider.getInstance().getDistinctId();

    @Override
    public void notify(NotificationManager notificationManager) {

    }

    @Override
    public void execute() {
        // Mismatched entries fail immediately and no request is sent.
        if (!password.equals(passwordRepeated)) {
            callObserversOnFailure();
        } else {
            JSONObject object = new JSONObject();
            try {
                object.put("username", username);
                object.put("email", email);
                object.put("password", password);
                object.put("analyticsUserId", analyticsUserId);
            } catch (JSONException e) {
                //Do nothing it should not happen
            }

            PeldelixCommunication communication = new PeldelixCommunication("users/basic");
            communication.setOperation(PeldelixCommunication.Operation.CREATE);
            communication.setRequestBody(object.toString());
            communication.setObserver(new CommunicationObserver(false) {
                @Override
                protected void onComplete(Communication communication) {
                    try {
                        AuthenticateUserWithRegistration.this.communication = communication;

                        // The status is taken from a responseCode field inside the JSON body, and
                        // a missing field throws into the catch below as a failure.
                        int responseCode = communication.getResponseBodyAsJSONObject().getInt("responseCode");

                        if (responseCode == 201) {
                            AuthenticateUserWithUsernameOrEmail auth = new AuthenticateUserWithUsernameOrEmail();
                            // The email, not the username, is passed as the login identifier, so
                            // the follow-up request is keyed by whatever the email pattern check
                            // decides for it.
                            auth.usernameOrEmail = email;
                            auth.password = password;

                            auth.setObserver(new OperationObserver(false) {
                                @Override
                                protected void onSuccess(OperationBase operation) {
                                    AuthenticateUserWithRegistration.this.communication = ((AuthenticateUserWithUsernameOrEmail) operation).communication;
                                    callObserversOnSuccess();
                                }

                                @Override
                                protected void onFailure(OperationBase operation) {
                                    callObserversOnFailure();
                                }
                            });

                            // The login runs as a separate operation, so this operation's
                            // observers are called only later, from the login observer's
                            // callbacks.
                            OperationHandler.getInstance().execute(auth);
                        } else if (responseCode == 412) {
                            // A 412 ends in success even though no login happens, so success alone
                            // does not mean a user is signed in; the stored communication still
                            // holds the 412 reply.
                            callObserversOnSuccess();
                        } else {
                            callObserversOnFailure();
                        }
                    } catch (JSONException exc) {
                        Log.e("Peldelix", exc.getMessage(), exc);

                        callObserversOnFailure();
                    }
                }

                @Override
                protected void onFailure(Communication communication) {
                    // The failed communication is kept so callers can inspect it after the failure
                    // callback.
                    AuthenticateUserWithRegistration.this.communication = communication;

                    callObserversOnFailure();
                }
            });

            communication.run();
        }
    }
}
