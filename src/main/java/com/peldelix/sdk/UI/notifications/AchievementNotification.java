package com.peldelix.sdk.UI.notifications;

import com.peldelix.sdk.Peldelix;
import com.peldelix.sdk.Resources;
import com.peldelix.sdk.UI.notification.Notification;
import com.peldelix.sdk.observers.OperationObserver;
import com.peldelix.sdk.operation.OperationBase;
import com.peldelix.sdk.operation.OperationHandler;
import com.peldelix.sdk.operations.GetImage;

import java.io.ByteArrayOutputStream;

import android.graphics.Bitmap;

/**
 * Banner for an unlocked achievement; shows the achievement's badge once it is loaded.
 */
public class AchievementNotification extends Notification {

	public AchievementNotification(String badgeUrl, String title, String name) {
		super(0xFFF9A825, Resources.getBytes("icon_achievement"), title, name, null, null);
		if (badgeUrl != null && badgeUrl.length() > 0) {
			GetImage getImage = new GetImage(badgeUrl, scale(36), scale(36));
			getImage.setObserver(new OperationObserver(false) {
				@Override
				protected void onSuccess(OperationBase operation) {
					final Bitmap badge = ((GetImage) operation).bitmap;
					Peldelix.mainHandler.post(new Runnable() {
						@Override
						public void run() {
							ByteArrayOutputStream png = new ByteArrayOutputStream();
							badge.compress(Bitmap.CompressFormat.PNG, 100, png);
							setIconData(png.toByteArray());
						}
					});
				}

				@Override
				protected void onFailure(OperationBase operation) {
				}
			});
			OperationHandler.getInstance().sendOperation(getImage);
		}
	}
}
