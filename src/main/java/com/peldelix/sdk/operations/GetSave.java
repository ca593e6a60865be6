/*
 * Reads save data for the session's game: one save when id is non-empty, otherwise the saves path
 * as a whole. When no user is logged in and notify is true, execute shows a notification that
 * offers a login instead. A timer reports failure 4480 ms after the notification starts unless the
 * user taps it. Tapping opens an Authenticate screen, and closing that screen reports failure if
 * the user is still logged out or calls execute again if logged in. On the network path the raw
 * Communication is kept, not parsed, and the request goes through communicator.submit.
 */
package com.peldelix.sdk.operations;

import android.content.Context;
import android.view.View;

import com.peldelix.sdk.Session;
import com.peldelix.sdk.UI.FloatingScreen;
import com.peldelix.sdk.UI.LegacyLayer;
import com.peldelix.sdk.UI.Screen;
import com.peldelix.sdk.UI.content.Authenticate;
import com.peldelix.sdk.UI.notification.Notification;
import com.peldelix.sdk.UI.notification.NotificationManager;
import com.peldelix.sdk.UI.notifications.SaveNotification;
import com.peldelix.sdk.communication.Communication;
import com.peldelix.sdk.communication.PeldelixCommunication;
import com.peldelix.sdk.observers.CommunicationObserver;
import com.peldelix.sdk.operation.Operation;

import java.util.Timer;
import java.util.TimerTask;

public class GetSave extends Operation {

	/**
	 * Holds the completed communication after success, so callers can read the body themselves.
	 */
	public Communication communication;

	/**
	 * Null or empty reads the saves path with no trailing id.
	 */
	public String id;
	
	/**
	 * false skips the login prompt, so the request is sent even when the session has no user.
	 */
	public boolean notify = true;

	public void setNotify(boolean notify) {
		this.notify = notify;
	}

	@Override
	public void notify(NotificationManager manager) {
	}

	@Override
	public void execute() {
		Session session = Session.getInstance();
		// Both conditions must hold; with notify false, a logged-out user falls through to the
		// request.
		if (!session.has(Session.Entity.Type.USER) && this.notify) {
            SaveNotification notification = new SaveNotification("Cross device savegames", "This game is trying to access your savegames", "Log in");
            // Declared final so the listeners can reach it; cancelling it in onClick stops the
            // pending failure once the user taps.
            final Timer timer = new Timer();
            notification.setOnStartListener( new Notification.OnStartListener () {
                @Override
                public void onStart() {
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            callObserversOnFailure();
                        }
                    }, 4480);
                }
            });
            notification.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    timer.cancel();
                    Context context = LegacyLayer.getInstance().getContext();
                    FloatingScreen screen = new FloatingScreen(context);
                    screen.addContentView(new Authenticate(context, "? this string got lost during merge ?"));
                    screen.setOnCloseListener(new Screen.OnCloseListener() {
                        @Override
                        public void onClose() {
                            // Checks the session again, because closing the screen does not mean a
                            // login took place.
                            if (!session.has(Session.Entity.Type.USER)) {
                                callObserversOnFailure();
                                return;
                            }
                            // With a user now in the session, execute skips the prompt branch and
                            // sends the request.
                            execute();
                        }
                    });
                    LegacyLayer.getInstance().addFloatingScreen(screen);
                }
            });
            NotificationManager.getInstance().add(notification);
			// No request is sent while the prompt is open; the result arrives later through the
			// listeners.
			return;
		}
		// Example: id "s1" gives "games/<game>/saves/s1"; null or "" gives "games/<game>/saves".
		PeldelixCommunication communication = new PeldelixCommunication("games/" + session.get(Session.Entity.Type.GAME) + "/saves" + (id != null && id.length() > 0 ? "/" + id : ""));
		communication.setOperation(PeldelixCommunication.Operation.READ);
		communication.setObserver(new CommunicationObserver(false) {
			@Override
			protected void onComplete(Communication communication) {
				GetSave.this.communication = communication;
				callObserversOnSuccess();
			}
			@Override
			protected void onFailure(Communication communication) {
				callObserversOnFailure();
			}
		});
		// Submitted through communicator instead of being run inline; the returned Future is not
		// kept.
		communicator.submit(communication);
	}
}
