/*
 * Uploads the bitmap as the user's avatar and stores the returned image URL in url before
 * notifying observers. execute sends a JPEG data URI in a JSON body to uploadavatar. A failed
 * request calls queue(), while a completed request whose body lacks data.imageURL is reported as
 * failure. serialize and deserialize persist only the bitmap, as base64 PNG, for the queue.
 */
package com.peldelix.sdk.operations;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.peldelix.sdk.UI.notification.NotificationManager;
import com.peldelix.sdk.communication.Communication;
import com.peldelix.sdk.communication.PeldelixCommunication;
import com.peldelix.sdk.observers.CommunicationObserver;
import com.peldelix.sdk.operation.QueueableOperation;

import java.io.ByteArrayOutputStream;

import org.json.JSONException;

public class UploadAvatar extends QueueableOperation {

	public volatile String url;

	public volatile Bitmap bitmap;

	@Override
	public int getOperationType() {
		return UPLOAD_AVATAR;
	}

	@Override
	public String serialize() throws JSONException {
		final ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		// PNG is lossless, so the quality argument has no effect here; url is not saved.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
		final byte[] array = outputStream.toByteArray();
		return new String(Base64.encode(array, 0));
	}

	@Override
	public void deserialize(String jsonString) throws JSONException {
		// Flag 0 is Base64.DEFAULT, matching the encoding used in serialize.
		final byte[] array = Base64.decode(jsonString.getBytes(), 0);
		bitmap = BitmapFactory.decodeByteArray(array, 0, array.length);
	}

	@Override
	public void notify(NotificationManager notificationManager) {
	}

	@Override
	public void execute() {
		PeldelixCommunication communication = new PeldelixCommunication("uploadavatar");
		communication.setOperation(PeldelixCommunication.Operation.CREATE);

		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 85, outputStream);
		byte[] array = outputStream.toByteArray();

		// NO_WRAP keeps newlines out of the output, because a raw newline inside the hand-built
		// JSON string below would make the body invalid JSON.
		String base64image = "data:image/jpeg;base64," + Base64.encodeToString(array, Base64.NO_WRAP);

		String body = "{\"base64Image\":\"" + base64image + "\"}";
		communication.setRequestBody(body);
		communication.setObserver(new CommunicationObserver(false) {
			@Override
			protected void onFailure(Communication communication) {
				queue();
			}

			@Override
			protected void onComplete(Communication communication) {
				try {
					// Any exception here, such as a missing data object or imageURL key, becomes a
					// failure, and url keeps its previous value.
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
