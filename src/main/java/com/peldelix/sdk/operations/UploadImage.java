/*
 * Uploads a bitmap as an activity image to uploadActivityImage and stores the returned image URL
 * in url before notifying observers of success. UploadActivityWithImage uses it as its first step
 * and reads url in its success callback. Unlike UploadAvatar it cannot be queued, so a failed
 * request goes straight to observers as failure.
 */
package com.peldelix.sdk.operations;

import android.graphics.Bitmap;
import android.util.Base64;

import com.peldelix.sdk.UI.notification.NotificationManager;
import com.peldelix.sdk.communication.Communication;
import com.peldelix.sdk.communication.PeldelixCommunication;
import com.peldelix.sdk.observers.CommunicationObserver;
import com.peldelix.sdk.operation.Operation;

import java.io.ByteArrayOutputStream;

public class UploadImage extends Operation {

	public volatile String url;

	public volatile Bitmap bitmap;

	@Override
	public void notify(NotificationManager notificationManager) {
	}

	@Override
	public void execute() {
		PeldelixCommunication communication = new PeldelixCommunication("uploadActivityImage");
		communication.setOperation(PeldelixCommunication.Operation.CREATE);

		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		// JPEG at quality 85 is lossy, and a bitmap with transparency loses its alpha channel.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 85, outputStream);
		byte[] array = outputStream.toByteArray();

		// The data URI prefix names the format. NO_WRAP keeps the base64 on one line so the
		// concatenated JSON stays valid.
		String base64image = "data:image/jpeg;base64," + Base64.encodeToString(array, Base64.NO_WRAP);

		String body = "{\"base64Image\":\"" + base64image + "\"}";
		communication.setRequestBody(body);
		communication.setObserver(new CommunicationObserver(false) {
			@Override
			protected void onFailure(Communication communication) {
				callObserversOnFailure();
			}

			@Override
			protected void onComplete(Communication communication) {
				try {
					// A body missing data or imageURL throws and is reported as failure.
					url = communication.getResponseBodyAsJSONObject().getJSONObject("data").getString("imageURL");
					callObserversOnSuccess();
				} catch (Exception exception) {
					callObserversOnFailure();
				}
			}
		});

		communicator.execute(communication);
	}
}
