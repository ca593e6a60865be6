/*
 * Signs a user in through an external provider. It first checks that a session exists and that
 * UserSession allows verification, then marks the user session as verifying. It sends the provider
 * info map and the analytics distinct id as an UPDATE to sessions/<session guid>/<provider>. On an
 * API response code of 200 it stores the user in the session, caches the response data under
 * users/<guid>, builds an Entity from the response and marks the user session verified before
 * reporting success. Every other outcome sets the user session to unidentified and reports
 * failure, recording a message and code that getErrorMessage and getErrorCode expose afterwards.
 */
package com.peldelix.sdk.operations;

import com.peldelix.sdk.Session;
import com.peldelix.sdk.UI.notification.NotificationManager;
import com.peldelix.sdk.UserSession;
import com.peldelix.sdk.Utilities;
import com.peldelix.sdk.analytics.AnalyticsProvider;
import com.peldelix.sdk.communication.Cache;
import com.peldelix.sdk.communication.Communication;
import com.peldelix.sdk.communication.PeldelixCommunication;
import com.peldelix.sdk.observers.CommunicationObserver;
import com.peldelix.sdk.operation.Operation;
import com.peldelix.sdk.resource.ParsingException;
import com.peldelix.sdk.resource.ResourceFactory;
import com.peldelix.sdk.resources.Entity;
import com.peldelix.sdk.util.Log;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthenticateUserWithProvider extends Operation {
    /**
     * Both provider and info must be set before execute: provider becomes the last path segment,
     * and info is iterated, so a null map throws before any request is built.
     */
    public String provider;
    public Map<String, String> info;
    /**
     * These are written only by the private failure helper, so they hold null and 0 until a
     * failure occurs; -1 marks failures raised locally rather than by the server.
     */
    private String errorMessage;

    private int errorCode;

    /**
     * The distinct id is captured when the operation object is constructed, not when it executes.
     */
    private String analyticsUserId = AnalyticsProvider.getInstance().getDistinctId();

    public String getErrorMessage() {
        return errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public Runnable runnable;

    @Override
    public void notify(NotificationManager notificationManager) {

    }

    @Override
    public void execute() {
        if (session.has(Session.Entity.Type.SESSION) && UserSession.getInstance().canVerify() ) {
            UserSession.getInstance().update(UserSession.State.verifying);

            PeldelixCommunication communication = new PeldelixCommunication("sessions/" + session.get(Session.Entity.Type.SESSION).getGuid() + "/" + provider);
            communication.setOperation(PeldelixCommunication.Operation.UPDATE);

            try {
                JSONObject infoJson = new JSONObject();
                for(Map.Entry<String, String> entry : info.entrySet()) {
                    infoJson.put(entry.getKey(), entry.getValue());
                }

                JSONObject requestJson = new JSONObject();
                requestJson.put("entity", "user");
                requestJson.put("info", infoJson);
                requestJson.put("analyticsUserId", analyticsUserId);

                communication.setRequestBody(requestJson.toString());
            } catch (JSONException exc) {
                Log.e("Peldelix", exc.getMessage(), exc);
            }
            communication.setObserver(new CommunicationObserver(false) {

                @Override
                public void onComplete(Communication communication) {

                    // Success is judged by the API response code that PeldelixCommunication
                    // exposes, so a completed request can still end in failure.
                    if(((PeldelixCommunication)communication).getApiResponseCode() == 200) {
                        try {
                            JSONObject dataJObject = communication.getResponseBodyAsJSONObject().getJSONObject("data");

                            JSONObject userJSONObject = communication.getResponseBodyAsJSONObject()
                                    .getJSONObject("data")
                                    .getJSONObject("user").getJSONObject("data");

                            // The USER entity gets the guid, a SHA-1 of salt followed by the
                            // returned password value, that password value itself, and null as the
                            // final argument.
                            session.put(Session.Entity.Type.USER, userJSONObject.getString("guid"),
                                    Utilities.sha1(userJSONObject.getString("salt") + userJSONObject.getString("password")),
                                    userJSONObject.getString("password"),
                                    null
                            );

                            // The whole data object, not only the user part, is cached under
                            // users/<guid> as the bytes of its JSON string in the platform default
                            // charset.
                            Cache.getInstance().cache("users/" + userJSONObject.getString("guid"), null, dataJObject.toString().getBytes());

                            // ResourceFactory parses the full response body and index 0 is taken
                            // as the signed-in user; a ParsingException here is handled by the
                            // second catch.
                            ResourceFactory<Entity> userFactory = new ResourceFactory<Entity>(Entity.class, communication.getResponseBodyAsJSONObject());
                            Entity user = userFactory.get(0);

                            // The verified state is set only after the session and cache writes
                            // have succeeded, so a parse failure never leaves the user marked
                            // verified.
                            UserSession.getInstance().update(UserSession.State.verified, user);

                            callObserversOnSuccess();
                        } catch (JSONException exc) {
                            Log.e("Peldelix", exc.getMessage(), exc);
                            UserSession.getInstance().update(UserSession.State.unidentified);
                            callObserversOnFailure(exc.getMessage(), -1);
                        } catch (ParsingException exc) {
                            Log.e("Peldelix", exc.getMessage(), exc);
                            UserSession.getInstance().update(UserSession.State.unidentified);
                            callObserversOnFailure(exc.getMessage(), -1);
                        }

                    } else {
                        Log.e("Peldelix", "Communication response code != 200");
                        UserSession.getInstance().update(UserSession.State.unidentified);
                        // The server's own message and code are forwarded, so callers can tell
                        // rejection reasons apart from the local -1 cases.
                        callObserversOnFailure(((PeldelixCommunication) communication).getErrorMessage(), ((PeldelixCommunication) communication).getErrorCode());
                    }
                }

                @Override
                protected void onFailure(Communication communication) {
                    Log.e("Peldelix", "Communication onFailure");
                    UserSession.getInstance().update(UserSession.State.unidentified);
                    callObserversOnFailure(((PeldelixCommunication)communication).getErrorMessage(), ((PeldelixCommunication)communication).getErrorCode());
                }
            });

            communication.run();


        } else {
            // This branch covers both a missing session and a UserSession that refuses
            // verification, and both report the same fixed message with code -1.
            Log.e("Peldelix", "!if(session.has(Session.Entity.Type.SESSION) && UserSession.getInstance().canVerify())");
            UserSession.getInstance().update(UserSession.State.unidentified);
            callObserversOnFailure("Session not available", -1);
        }
    }

    /**
     * The message and code are stored before the inherited failure call runs, so observers that
     * read getErrorMessage or getErrorCode inside their callback see the new values.
     */
    private void callObserversOnFailure(String errorMessage, int errorCode) {
        this.errorMessage = errorMessage;
        this.errorCode = errorCode;
        callObserversOnFailure();
    }

}
