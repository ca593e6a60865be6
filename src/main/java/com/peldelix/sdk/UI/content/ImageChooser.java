/*
 * Offers camera, gallery and, only when Peldelix can take one, a screenshot option, and hands the
 * chosen image to the caller's OnImageListener before returning with previous. The camera option
 * hides the Peldelix window and lays TakePicture over the game. The gallery option adds the
 * headless GalleryRequest fragment to the layer's activity; its result is copied to a cache file
 * and passed on as a path. The screenshot option passes a bitmap.
 */
package com.peldelix.sdk.UI.content;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peldelix.sdk.Peldelix;
import com.peldelix.sdk.UI.ContentView;
import com.peldelix.sdk.Utilities;
import com.peldelix.sdk.strings.Localisation;
import com.peldelix.sdk.strings.Strings;
import com.peldelix.sdk.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Lets the user pick an image: a photo from the camera, one from the gallery
 * or a screenshot of the game.
 */
@SuppressLint("ViewConstructor")
public class ImageChooser extends ContentView {

	/** Receives the chosen image, as a file path or as a bitmap. */
	public interface OnImageListener {
		void onImagePath(String path);

		void onImageBitmap(Bitmap bitmap);
	}

	/**
	 * targetSize is only handed on to TakePicture.
	 */
	private final int targetSize;
	private final OnImageListener onImageListener;

	public ImageChooser(Context context, int targetSize, OnImageListener onImageListener) {
		super(context);
		this.targetSize = targetSize;
		this.onImageListener = onImageListener;
		Strings strings = Localisation.getStrings();
		setTitle(strings.ChoosePhoto);

		addScrollingView(option(strings.TakePhotoOption, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				takePhoto();
			}
		}));
		addScrollingView(option(strings.ChooseExistingPhotoOption, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				chooseExisting();
			}
		}));
		if (Peldelix.getInstance().canTakeScreenshot()) {
			addScrollingView(option(strings.TakeScreenshotOption, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					takeScreenshot();
				}
			}));
		}
	}

	private View option(String text, View.OnClickListener onClickListener) {
		TextView option = new TextView(getContext());
		option.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, scale(48)));
		option.setGravity(Gravity.CENTER_VERTICAL);
		option.setPadding(scale(16), 0, scale(16), 0);
		option.setTextColor(0xFF323945);
		option.setTextSize(16f);
		option.setText(text);
		option.setOnClickListener(onClickListener);
		return option;
	}

	private void takePhoto() {
		Peldelix.getWindow().showWindow(false);
		Peldelix.getLayer().addView(new TakePicture(getContext(), targetSize, new OnImageListener() {
			@Override
			public void onImagePath(String path) {
				onImageListener.onImagePath(path);
				previous();
			}

			@Override
			public void onImageBitmap(Bitmap bitmap) {
				onImageListener.onImageBitmap(bitmap);
				previous();
			}
		}));
	}

	/**
	 * Asks the gallery for an image; the result comes back to a fragment on the game's activity.
	 */
	private void chooseExisting() {
		// The layer's context is cast to Activity, so it must be one or this throws.
		Activity activity = (Activity) Peldelix.getLayer().getContext();
		GalleryRequest request = new GalleryRequest();
		// The chooser is set straight on the instance, not through fragment arguments. A fragment
		// that the system recreates therefore has a null chooser and removes itself in onCreate.
		request.chooser = this;
		activity.getFragmentManager().beginTransaction().add(request, GalleryRequest.TAG).commitAllowingStateLoss();
	}

	private void onGalleryImage(Uri uri) {
		try {
			// The content URI is copied into a new temporary cache file because the listener takes
			// a path. On an IOException the error is only logged: the listener is not called and
			// the chooser stays open.
			File file = File.createTempFile("chosen", ".img", getContext().getCacheDir());
			InputStream in = getContext().getContentResolver().openInputStream(uri);
			FileOutputStream out = new FileOutputStream(file);
			out.write(Utilities.readStream(in));
			out.close();
			onImageListener.onImagePath(file.getPath());
			previous();
		} catch (IOException e) {
			Log.e("ImageChooser", "Can't read " + uri, e);
		}
	}

	/** A fragment without a view that asks the gallery for an image and hands the answer on. */
	public static class GalleryRequest extends Fragment {

		static final String TAG = "PeldelixGalleryRequest";
		/**
		 * This request code matches the gallery's answer in onActivityResult.
		 */
		private static final int PICK_IMAGE = 7301;

		private ImageChooser chooser;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			if (chooser == null) {
				getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
				return;
			}
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
			startActivityForResult(intent, PICK_IMAGE);
		}

		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			// Cancelled picks, other request codes and answers without a URI are ignored. The
			// fragment removes itself in every case.
			if (requestCode == PICK_IMAGE && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
				chooser.onGalleryImage(data.getData());
			}
			getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
		}
	}

	private void takeScreenshot() {
		Peldelix.getInstance().takeScreenshot(new Peldelix.OnScreenshotTakenListener() {
			@Override
			public void onScreenshotTaken(Bitmap screenshot) {
				// The screenshot goes straight to the bitmap callback, with no file in between.
				onImageListener.onImageBitmap(screenshot);
				previous();
			}
		});
	}
}
