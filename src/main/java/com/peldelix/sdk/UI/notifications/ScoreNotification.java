package com.peldelix.sdk.UI.notifications;

import com.peldelix.sdk.Resources;
import com.peldelix.sdk.UI.notification.Notification;

/**
 * Banner for a saved score.
 */
public class ScoreNotification extends Notification {

	public ScoreNotification(String title, String scoreText) {
		super(0xFF41A5EF, Resources.getBytes("icon_score"), title, scoreText, null, null);
	}
}
