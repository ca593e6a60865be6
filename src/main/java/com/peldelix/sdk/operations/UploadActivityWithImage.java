/*
 * Posts an image activity in two chained steps. An UploadImage operation first uploads the bitmap.
 * When it succeeds, its returned url goes into a Discuss operation of type images that targets the
 * session's game, with text as its comment. This operation's observers hear success only after
 * both steps succeed, and failure if either step fails.
 */
package com.peldelix.sdk.operations;

import android.graphics.Bitmap;

import com.peldelix.sdk.Session;
import com.peldelix.sdk.UI.notification.NotificationManager;
import com.peldelix.sdk.observers.OperationObserver;
import com.peldelix.sdk.observers.QueueableOperationObserver;
import com.peldelix.sdk.operation.Operation;
import com.peldelix.sdk.operation.OperationBase;
import com.peldelix.sdk.operation.OperationHandler;

public class UploadActivityWithImage extends Operation {

	public volatile Bitmap bitmap;

	public String text;

	/**
	 * Set from the upload result before the Discuss step reads it.
	 */
	private String url;

	@Override
	public void notify(NotificationManager notificationManager) {
	}

	@Override
	public void execute() {
		UploadImage uploadImage = new UploadImage();

		uploadImage.bitmap = bitmap;

		uploadImage.setObserver(new QueueableOperationObserver(true) {
			@Override
			protected void onQueue(OperationBase op) {
			}

			@Override
			protected void onSuccess(OperationBase op) {
				url = ((UploadImage) op).url;
				Discuss discuss = new Discuss();
				discuss.comment = text;
				// A game entity must be in the session at the moment the upload completes.
				discuss.target = session.get(Session.Entity.Type.GAME).getGuid();
				discuss.image = url;
				discuss.type = "images";
				discuss.setObserver(new OperationObserver(true) {
					@Override
					protected void onSuccess(OperationBase operation) {
						callObserversOnSuccess();
					}

					@Override
					protected void onFailure(OperationBase operation) {
						callObserversOnFailure();
					}
				});
				OperationHandler.getInstance().execute(discuss);
			}

			@Override
			protected void onFailure(OperationBase op) {
				callObserversOnFailure();
			}
		});

		OperationHandler.getInstance().execute(uploadImage);
	}

}
