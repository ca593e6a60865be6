/*
 * Loads the four social-bar handle images for the session's game. It reads the game's basic
 * resource and checks its properties for four image URLs. It then starts one download per URL
 * through getHandle, and each download's observer decodes the bytes into one of the four public
 * Bitmap fields. A separate thread waits on all four Futures and reports success only if every
 * bitmap is non-null. Without a game in the session, or when any URL key is missing, observers get
 * a failure straight away.
 */
package com.peldelix.sdk.operations;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.peldelix.sdk.Session;
import com.peldelix.sdk.UI.notification.NotificationManager;
import com.peldelix.sdk.communication.BasicCommunication;
import com.peldelix.sdk.communication.Communication;
import com.peldelix.sdk.communication.PeldelixCommunication;
import com.peldelix.sdk.observers.CommunicationObserver;
import com.peldelix.sdk.operation.Operation;
import com.peldelix.sdk.resource.ParsingException;
import com.peldelix.sdk.resource.ResourceFactory;
import com.peldelix.sdk.resources.GameBasic;
import com.peldelix.sdk.util.Log;

import java.util.concurrent.Future;

import org.json.JSONException;

public class GetSocialBarHandles extends Operation {

	/**
	 * Each of these four fields is written by its download observer and read by the waiting
	 * thread. A field is not assigned when its download fails, and it ends up null when its bytes
	 * don't decode, because BitmapFactory.decodeByteArray returns null for data it can't decode.
	 */
	public Bitmap handleLeftNormalBitmap;
	public Bitmap handleLeftPulseBitmap;
	public Bitmap handleRightNormalBitmap;
	public Bitmap handleRightPulseBitmap;

	@Override
	public void execute() {
		if (session.has(Session.Entity.Type.GAME)) {
			PeldelixCommunication communication = new PeldelixCommunication("games/" + session.get(Session.Entity.Type.GAME).getGuid() + "/basic");
			communication.setOperation(PeldelixCommunication.Operation.READ);
			communication.setPreferCache(true);
			communication.setObserver(new CommunicationObserver(false) {
				@Override
				protected void onComplete(Communication communication) {
					try {
						ResourceFactory<GameBasic> games = new ResourceFactory<GameBasic>(GameBasic.class,
								communication.getResponseBodyAsJSONObject());
						// Only the first resource in the response is used, and its properties
						// object carries the handle URLs.
						GameBasic gameBasic = games.get(0);
						// All four URL keys must be present; if even one is missing, no download
						// starts and the else branch reports failure.
						if (gameBasic.getProperties().has("handle_left_normal_url")
								&& gameBasic.getProperties().has("handle_left_pulse_url")
								&& gameBasic.getProperties().has("handle_right_normal_url")
								&& gameBasic.getProperties().has("handle_right_pulse_url")) {
							// All four downloads are submitted before any is waited on, so they
							// can be in flight at the same time.
							final Future<?> handleLeftNormalFuture = getHandle(gameBasic.getProperties().getString("handle_left_normal_url"), new CommunicationObserver(
									false) {
								@Override
								protected void onComplete(Communication communication) {
									byte[] b = communication.getResponseBody();
									handleLeftNormalBitmap = BitmapFactory.decodeByteArray(b, 0, b.length);
								}

								// Does nothing: the bitmap field is just not assigned, and the
								// null check after the wait decides the outcome.
								@Override
								protected void onFailure(Communication communication) {

								}
							});
							final Future<?> handleLeftPulseFuture = getHandle(gameBasic.getProperties().getString("handle_left_pulse_url"), new CommunicationObserver(false) {
								@Override
								protected void onComplete(Communication communication) {
									byte[] b = communication.getResponseBody();
									handleLeftPulseBitmap = BitmapFactory.decodeByteArray(b, 0, b.length);
								}

								@Override
								protected void onFailure(Communication communication) {

								}
							});
							final Future<?> handleRightNormalFuture = getHandle(gameBasic.getProperties().getString("handle_right_normal_url"), new CommunicationObserver(
									false) {
								@Override
								protected void onComplete(Communication communication) {
									byte[] b = communication.getResponseBody();
									handleRightNormalBitmap = BitmapFactory.decodeByteArray(b, 0, b.length);
								}

								@Override
								protected void onFailure(Communication communication) {

								}
							});
							final Future<?> handleRightPulseFuture = getHandle(gameBasic.getProperties().getString("handle_right_pulse_url"), new CommunicationObserver(false) {
								@Override
								protected void onComplete(Communication communication) {
									byte[] b = communication.getResponseBody();
									handleRightPulseBitmap = BitmapFactory.decodeByteArray(b, 0, b.length);
								}

								@Override
								protected void onFailure(Communication communication) {

								}
							});
							// The waiting is done on a new thread, so this completion callback
							// returns without blocking on the four downloads.
							new Thread() {
								@Override
								public void run() {
									try {
										// Waits in a fixed order, left normal to right pulse, so
										// the total wait lasts until the slowest of the four has
										// finished.
										handleLeftNormalFuture.get();
										handleLeftPulseFuture.get();
										handleRightNormalFuture.get();
										handleRightPulseFuture.get();
										// Success needs all four images. For example, if only the
										// right pulse bytes fail to decode, the whole operation
										// reports failure.
										if (handleLeftNormalBitmap != null && handleLeftPulseBitmap != null && handleRightNormalBitmap != null &&
												handleRightPulseBitmap != null) {
											callObserversOnSuccess();
										} else {
											Log.e("GetSocialBarHandles", "Failed to download some of the handles!");
											callObserversOnFailure();
										}
									} catch (Exception e) {
										Log.e(this.getClass().getSimpleName(), e.getMessage(), e);
										callObserversOnFailure();
									}
								}
							}.start();
						} else {
							Log.w("GetSocialBarHandles", "Not all handles have been supplied, falling back to default handle");
							callObserversOnFailure();
						}
					} catch (JSONException e) {
						Log.e(this.getClass().getSimpleName(), e.getMessage(), e);
						callObserversOnFailure();
					} catch (ParsingException e) {
						Log.e(this.getClass().getSimpleName(), e.getMessage(), e);
						callObserversOnFailure();
					}
				}

				@Override
				protected void onFailure(Communication communication) {
					callObserversOnFailure();
				}
			});
			communicator.submit(communication);
		} else {
			callObserversOnFailure();
		}
	}

	/**
	 * Builds a plain GET for the given URL, attaches the caller's observer, and returns the
	 * communicator's Future so the caller can wait on it.
	 */
	private Future<?> getHandle(String url, CommunicationObserver observable) {
		BasicCommunication communication = new BasicCommunication(url);
		communication.setPreferCache(true);
		communication.setMethod(Communication.Method.GET);
		communication.setObserver(observable);
		return communicator.submit(communication);
	}

	@Override
	public void notify(NotificationManager notificationManager) {

	}
}
