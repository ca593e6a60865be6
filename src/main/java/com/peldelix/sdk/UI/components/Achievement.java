/*
 * Builds one list row that shows an achievement's badge beside its name and description, stacked
 * in a column. Callers fill the row through the setters. setBadge fetches the image asynchronously
 * through the shared OperationHandler and puts it into the badge view when it arrives. setLocked
 * fades the whole row.
 */
package com.peldelix.sdk.UI.components;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peldelix.sdk.Utilities;
import com.peldelix.sdk.observers.OperationObserver;
import com.peldelix.sdk.operation.OperationBase;
import com.peldelix.sdk.operation.OperationHandler;
import com.peldelix.sdk.operations.GetImage;

/**
 * A row of the achievements list: badge, name and description, dimmed while locked.
 */
public class Achievement extends LinearLayout {

	private ImageView badge;
	private TextView name;
	private TextView description;
	private int badgeSize;

	public Achievement(Context context) {
		super(context);
		Utilities.Scaler scaler = new Utilities.Scaler(context);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		setPadding(scaler.scale(8), scaler.scale(8), scaler.scale(8), scaler.scale(8));

		// Kept as a field so the image request in setBadge asks for the same scaled square that
		// the badge view is laid out at.
		badgeSize = scaler.scale(48);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(badgeSize, badgeSize);
		params.rightMargin = scaler.scale(8);
		badge = new ImageView(context);
		badge.setLayoutParams(params);
		// The grey fill shows as a placeholder until a badge image loads, and stays if the load
		// fails, since onFailure does nothing.
		badge.setBackgroundColor(0xFFCFD3D9);
		addView(badge);

		LinearLayout texts = new LinearLayout(context);
		texts.setOrientation(VERTICAL);
		addView(texts);
		name = new TextView(context);
		name.setTextColor(0xFF555555);
		name.setTypeface(Typeface.DEFAULT_BOLD);
		texts.addView(name);
		description = new TextView(context);
		description.setTextColor(0xFF9EA6B2);
		texts.addView(description);
	}

	public void setName(String name) {
		this.name.setText(name);
	}

	public void setDescription(String description) {
		this.description.setText(description);
	}

	public void setBadge(String url) {
		GetImage getImage = new GetImage(url, badgeSize, badgeSize);
		getImage.setObserver(new OperationObserver(true) {
			@Override
			protected void onSuccess(OperationBase operation) {
				badge.setImageBitmap(((GetImage) operation).bitmap);
			}

			@Override
			protected void onFailure(OperationBase operation) {
			}
		});
		OperationHandler.getInstance().sendOperation(getImage);
	}

	public void setLocked(boolean locked) {
		// Alpha applies to the whole row and its children, so the badge and both texts fade
		// together: 0.4 when locked, fully opaque otherwise.
		setAlpha(locked ? 0.4f : 1f);
	}
}
