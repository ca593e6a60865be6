package com.peldelix.sdk.UI.content;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peldelix.sdk.Peldelix;
import com.peldelix.sdk.UI.ContentView;
import com.peldelix.sdk.strings.Localisation;
import com.peldelix.sdk.strings.Strings;

/**
 * Lets the user pick an image: a photo from the camera or a screenshot of the game.
 */
@SuppressLint("ViewConstructor")
public class ImageChooser extends ContentView {

	/** Receives the chosen image, as a file path or as a bitmap. */
	public interface OnImageListener {
		void onImagePath(String path);

		void onImageBitmap(Bitmap bitmap);
	}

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

	private void takeScreenshot() {
		Peldelix.getInstance().takeScreenshot(new Peldelix.OnScreenshotTakenListener() {
			@Override
			public void onScreenshotTaken(Bitmap screenshot) {
				onImageListener.onImageBitmap(screenshot);
				previous();
			}
		});
	}
}
