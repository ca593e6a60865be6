package com.peldelix.sdk.UI.notifications;

import com.peldelix.sdk.Resources;
import com.peldelix.sdk.UI.notification.Notification;

/**
 * Error banner.
 */
public class ErrorNotification extends Notification {

	public ErrorNotification(String title, String message) {
		super(0xFFE53935, Resources.getBytes("icon_error"), title, message, null, null);
	}
}
