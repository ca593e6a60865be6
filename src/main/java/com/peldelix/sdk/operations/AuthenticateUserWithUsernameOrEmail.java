/*
 * Signs a user in with a username or email and a password, using two chained requests. It first
 * asks the usersalt resource for the user's salt, keyed as email or username depending on whether
 * the input matches Android's email pattern. With the salt, it sends an UPDATE to the current
 * session carrying a session signature over SHA-1 of password plus salt. A 200 on that second call
 * stores the user in the session, caches the response data, builds the Entity and marks the
 * UserSession verified before reporting success; every other outcome sets the user session to
 * unidentified. The salt and the email flag are kept in fields because the nested callbacks read
 * them.
 */
package com.peldelix.sdk.operations;

import android.util.Patterns;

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

import org.json.JSONException;
import org.json.JSONObject;

public class AuthenticateUserWithUsernameOrEmail extends Operation {
    public String usernameOrEmail;
    public String password;

    /**
     * This field is set to the login response when the second request completes, so other
     * operations such as registration can hand it on to their callers.
     */
    public Communication communication;

    /**
     * The salt is filled by the first request and reused both for the signature and for the hash
     * stored in the session.
     */
    private String salt;
    /**
     * The flag is decided once per execute and picks both the salt lookup key and the login field
     * name, so the two requests always name the identifier the same way.
     */
    private boolean isEmail = false;

    private String analyticsUserId = AnalyticsProvider.getInstance().getDistinctId();

    @Override
    public void notify(NotificationManager notificationManager) {

    }

    @Override
    public void execute() {
        if (session.has(Session.Entity.Type.SESSION)&& UserSession.getInstance().canVerify()) {
            UserSession.getInstance().update(UserSession.State.verifying);
            // An input in valid address form is sent as email, and anything else, such as a plain
            // handle, is sent as username.
            isEmail = Patterns.EMAIL_ADDRESS.matcher(usernameOrEmail).matches();

            //Retrieve user's salt
            PeldelixCommunication communication = new PeldelixCommunication("usersalt");
            communication.setOperation(PeldelixCommunication.Operation.READ);
            // JSONObject.quote escapes the input, so quotes or backslashes in it cannot break this
            // hand-built JSON.
            communication.setRequestBody(isEmail ? "{\"email\":" + JSONObject.quote(usernameOrEmail) + "}" : "{\"username\":" + JSONObject.quote(usernameOrEmail) + "}");
            communication.setObserver(new CommunicationObserver(false) {
                @Override
                protected void onComplete(Communication requestUserSalt) {
                    try {
                        // The salt lookup's status comes from the responseCode field in the body,
                        // and only 200 leads on to the second request.
                        if (requestUserSalt.getResponseBodyAsJSONObject().getInt("responseCode") == 200) {
                            salt = requestUserSalt.getResponseBodyAsJSONObject()
                                    .getJSONObject("data")
                                    .getString("salt");

                            //Now authenticate the user by signature
                            PeldelixCommunication communication = new PeldelixCommunication("sessions/" + session.get(Session.Entity.Type.SESSION).getGuid());
                            communication.setOperation(PeldelixCommunication.Operation.UPDATE);
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("entity", "user");
                            jsonObject.put(isEmail ? "email" : "username", usernameOrEmail);
                            // The password itself is never sent; the server receives only the
                            // session's signature over the SHA-1 of password concatenated with
                            // salt.
                            jsonObject.put("signature", session.signString(Utilities.sha1(password + salt)));
                            jsonObject.put("analyticsUserId", analyticsUserId);
                            communication.setRequestBody(jsonObject.toString());
                            communication.setObserver(new CommunicationObserver(false) {
                                @Override
                                protected void onComplete(Communication communication) {
                                    try {
                                        AuthenticateUserWithUsernameOrEmail.this.communication = communication;

                                        if (communication.getResponseBodyAsJSONObject().getInt("responseCode") == 200) {

                                            JSONObject dataJObject = communication.getResponseBodyAsJSONObject().getJSONObject("data");

                                            JSONObject userJSONObject = communication.getResponseBodyAsJSONObject()
                                                    .getJSONObject("data")
                                                    .getJSONObject("user").getJSONObject("data");

                                            // The USER entity is stored with the same
                                            // password-plus-salt hash that was signed, with no
                                            // separate salt or password arguments.
                                            session.put(Session.Entity.Type.USER, userJSONObject.getString("guid"), Utilities.sha1(password + salt));

                                            // The full data object is cached under users/<guid> as
                                            // the bytes of its JSON string, which mirrors what the
                                            // provider login does.
                                            Cache.getInstance().cache("users/" + userJSONObject.getString("guid"), null, dataJObject.toString().getBytes());

                                            // Index 0 of the parsed response is taken as the user;
                                            // a ParsingException is caught below and reported as
                                            // failure.
                                            ResourceFactory<Entity> userFactory = new ResourceFactory<Entity>(Entity.class, communication.getResponseBodyAsJSONObject());
                                            Entity user = userFactory.get(0);

                                            UserSession.getInstance().update(UserSession.State.verified, user);

                                            callObserversOnSuccess();
                                        } else {
                                            UserSession.getInstance().update(UserSession.State.unidentified);
                                            callObserversOnFailure();
                                        }
                                    } catch (JSONException exc) {
                                        Log.e("Peldelix", exc.getMessage(), exc);
                                        UserSession.getInstance().update(UserSession.State.unidentified);
                                        callObserversOnFailure();
                                    } catch (ParsingException exc) {
                                        Log.e("Peldelix", exc.getMessage(), exc);
                                        UserSession.getInstance().update(UserSession.State.unidentified);
                                        callObserversOnFailure();
                                    }
                                }

                                @Override
                                protected void onFailure(Communication communication) {
                                    UserSession.getInstance().update(UserSession.State.unidentified);
                                    callObserversOnFailure();
                                }
                            });
                            communication.run();
                        } else {
                            // A 401 or 412 from the salt lookup counts as success while the user
                            // session stays unidentified, so success does not imply a signed-in
                            // user.
                            if(requestUserSalt.getResponseBodyAsJSONObject().getInt("responseCode") == 401 ||
                                    requestUserSalt.getResponseBodyAsJSONObject().getInt("responseCode") == 412  ){
                                UserSession.getInstance().update(UserSession.State.unidentified);
                                AuthenticateUserWithUsernameOrEmail.this.communication = communication;
                                callObserversOnSuccess();
                            } else {
                                UserSession.getInstance().update(UserSession.State.unidentified);
                                callObserversOnFailure();
                            }
                        }

                    } catch (JSONException exc) {
                        Log.e("Peldelix", exc.getMessage(), exc);
                        UserSession.getInstance().update(UserSession.State.unidentified);
                        callObserversOnFailure();
                    }
                }

                @Override
                protected void onFailure(Communication communication) {
                    UserSession.getInstance().update(UserSession.State.unidentified);
                    callObserversOnFailure();
                }
            });
            communication.run();
        } else {
            // Without a session, or when UserSession refuses verification, it fails with no
            // request and leaves the user session unidentified.
            UserSession.getInstance().update(UserSession.State.unidentified);
            callObserversOnFailure();
        }
    }
}
