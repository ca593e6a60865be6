/*
 * Process-wide queue of notifications drained oldest first. add appends under a lock and sends
 * NOTIFICATION_ADDED to a handler on a dedicated thread, which pulls items back out with getNext.
 */
package com.peldelix.sdk.UI.notification;

import android.os.Handler;
import android.os.HandlerThread;

import java.util.ArrayList;

public class NotificationManager extends Handler {
	
	private static NotificationManager singleton;
	private ArrayList<Notification> notifications = new ArrayList<Notification>();
	private NotificationHandler notificationHandler;
	
	/**
	 * Lazily created without locking, and the first call starts the handler thread.
	 */
	public static NotificationManager getInstance() {
		if (singleton == null)
			singleton = new NotificationManager();
		return singleton;
	}
	
	private NotificationManager() {
		HandlerThread handlerThread = new HandlerThread("Peldelix Notification Thread");
		handlerThread.start();
		notificationHandler = new NotificationHandler(handlerThread.getLooper(), this);
	}
	
	public void add(Notification notification) {
		if (notification != null) {
			synchronized (notifications) {
				notifications.add(notification);
			}
			notificationHandler.sendEmptyMessage(NotificationHandler.NOTIFICATION_ADDED);
		}
	}
	
	public Notification getNext() {
		synchronized (notifications) {
			// remove(0) returns the oldest entry, or null when the queue is empty.
			return notifications.size() > 0 ? notifications.remove(0) : null;
		}
	}
}
