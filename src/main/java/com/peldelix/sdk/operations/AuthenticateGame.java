/*
 * Registers a game with the current session. When a SESSION entity exists, it sends an UPDATE to
 * that session's resource with the game id and a signature that the session makes over the game
 * key. It then reads the game's guid from the nested response and stores it, together with the
 * key, as the session's GAME entity. Observers learn the result through the success or failure
 * callbacks, and without a session failure is reported at once with no request.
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

public class AuthenticateGame extends Operation {
    /**
     * Both public fields are read only inside execute, so the caller must assign them before the
     * operation runs.
     */
    public String gameId;

    public String gameKey;

    @Override
    public void notify(NotificationManager notificationManager) {

    }

    @Override
    public void execute() {
        if (session.has(Session.Entity.Type.SESSION)) {
            String resourceUrl = "sessions/" + session.get(Session.Entity.Type.SESSION).getGuid();

            PeldelixCommunication communication = new PeldelixCommunication(resourceUrl);
            communication.setOperation(PeldelixCommunication.Operation.UPDATE);

            JSONObject postData = new JSONObject();
            try {
                postData.put("entity", "game");
                postData.put("gameId", gameId);
                // The game key itself is never placed in the body; only the session's signature
                // over it is sent, while the plain key stays local and is stored in the session
                // below.
                postData.put("signature", session.signString(gameKey));

                communication.setRequestBody(postData.toString());
            } catch (JSONException exc) {
                Log.e("Peldelix", exc.getMessage(), exc);
            }

            communication.setObserver(new CommunicationObserver(false) {
                @Override
                protected void onComplete(Communication communication) {
                    try {
                        // The guid sits under data.game.data, and a missing level at any depth
                        // throws JSONException, which turns the completion into a failure.
                        String gameGuid = communication.getResponseBodyAsJSONObject()
                                .getJSONObject("data")
                                .getJSONObject("game")
                                .getJSONObject("data")
                                .getString("guid");

                        // The GAME entity is stored before observers hear of success, so their
                        // callbacks can already use it.
                        session.put(Session.Entity.Type.GAME, gameGuid, gameKey);

                        callObserversOnSuccess();
                    } catch (JSONException exc) {
                        Log.e("Peldelix", exc.getMessage(), exc);
                        callObserversOnFailure();
                    }
                }

                @Override
                protected void onFailure(Communication communication) {
                    callObserversOnFailure();
                }
            });

            communication.run();
        } else {
            callObserversOnFailure();
        }
    }
}
