/*
 * Runs on the notification thread and shows queued notifications one at a time. Its cases fall
 * through on purpose. ADDED proceeds only when nothing is showing and no retry is pending. HIDDEN
 * schedules removal of the current view. All three cases then pull the next notification and add
 * it to the layer on the main handler, retrying every second while no layer exists. The manager is
 * held weakly, so messages do nothing once it is gone.
 */
package com.peldelix.sdk.UI.notification;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.ViewGroup;

import com.peldelix.sdk.Peldelix;
import com.peldelix.sdk.UI.Layer;

import java.lang.ref.WeakReference;

public class NotificationHandler extends Handler {
	public static final int NOTIFICATION_ADDED = 1;
	public static final int NOTIFICATION_HIDDEN = 2;
	private static final int RETRY = 10;

	private WeakReference<NotificationManager> weakNotificationManagerReference;
	private Notification activeNotification;

	public NotificationHandler(Looper looper, NotificationManager notificationManager) {
		super(looper);
		weakNotificationManagerReference = new WeakReference<NotificationManager>(notificationManager);
	}

	@Override
	public void handleMessage(Message message) {
		final NotificationManager notificationManager = weakNotificationManagerReference.get();
		if (notificationManager == null)
			return;

		switch (message.what) {
		case NOTIFICATION_ADDED:
			// Returns early while a banner is showing; its HIDDEN message will pull the next one.
			if (activeNotification != null || hasMessages(RETRY))
				return;
		case NOTIFICATION_HIDDEN:
			if (activeNotification != null) {
				final Notification oldNotification = activeNotification;
				// Removal is posted to the view itself, so it happens on that view's thread 100 ms
				// later.
				oldNotification.postDelayed(new Runnable() {
					public void run() {
						ViewGroup layout = (ViewGroup) oldNotification.getParent();
						layout.removeView(oldNotification);
					}
				}, 100);
			}
		case RETRY:
			final Layer layer = Peldelix.getLayer();
			if (layer == null) {
				// No layer yet: tries again in one second, and ADDED messages are ignored
				// meanwhile.
				this.sendEmptyMessageDelayed(RETRY, 1000);
			} else {
				// Stores null when the queue is empty, so the next ADDED finds nothing active and
				// shows the new banner.
				final Notification next = activeNotification = notificationManager.getNext();
				if (next != null) {
					next.setNotificationHandler(this);
					Peldelix.mainHandler.post(new Runnable() {
						public void run() {
							layer.addView(next);
						}
					});
				}
			}
			break;
		}
	}
}
