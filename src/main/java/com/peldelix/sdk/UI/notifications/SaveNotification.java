package com.peldelix.sdk.UI.notifications;

import com.peldelix.sdk.Resources;
import com.peldelix.sdk.UI.notification.Notification;

/**
 * Banner for a save; with a button text it offers that action.
 */
public class SaveNotification extends Notification {

	public SaveNotification(String title, String message, String buttonText) {
		super(0xFF78B747, Resources.getBytes("icon_save"), title, message, buttonText, null);
	}
}
