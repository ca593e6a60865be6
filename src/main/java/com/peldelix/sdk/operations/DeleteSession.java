/*
 * Ends the current session. When a session exists and UserSession allows cleaning, it marks the
 * user session as cleaning and sends a DELETE for it. Completion, request failure and the
 * nothing-to-delete branch all call onInvalidSession and then report success, so callers of this
 * operation never receive a failure callback.
 */
package com.peldelix.sdk.operations;

import com.peldelix.sdk.Peldelix;
import com.peldelix.sdk.Session;
import com.peldelix.sdk.UI.notification.NotificationManager;
import com.peldelix.sdk.UserSession;
import com.peldelix.sdk.communication.Communication;
import com.peldelix.sdk.communication.PeldelixCommunication;
import com.peldelix.sdk.observers.CommunicationObserver;
import com.peldelix.sdk.operation.Operation;

public class DeleteSession extends Operation {

    @Override
    public void notify(NotificationManager notificationManager) {
    }

    @Override
    public void execute() {
        // Both conditions must hold. If cleaning isn't allowed, the local session is still
        // invalidated through the else branch without contacting the server.
        if (session.has(Session.Entity.Type.SESSION) && UserSession.getInstance().canClean()) {
            // The state is switched before the request is submitted, ahead of the server's reply.
            UserSession.getInstance().update(UserSession.State.cleaning);
            PeldelixCommunication communication = new PeldelixCommunication(
                    "sessions/" + session.get(Session.Entity.Type.SESSION));
            communication.setOperation(PeldelixCommunication.Operation.DELETE);
            communication.setObserver(new CommunicationObserver(false) {

                @Override
                protected void onComplete(Communication communication) {
                    Peldelix.getInstance().onInvalidSession();
                    callObserversOnSuccess();
                }

                @Override
                protected void onFailure(Communication communication) {
                    // A failed DELETE is treated like a completed one: the local session is
                    // dropped whatever the server's outcome.
                    Peldelix.getInstance().onInvalidSession();
                    callObserversOnSuccess();
                }

            });
            communicator.submit(communication);
        } else {
            Peldelix.getInstance().onInvalidSession();
            callObserversOnSuccess();
        }
    }

}
