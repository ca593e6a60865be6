/*
 * Builds a horizontal divider: two thin grey lines that split the spare width equally, with a
 * small grey label between them whose text the caller supplies through setText.
 */
package com.peldelix.sdk.UI.components;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peldelix.sdk.Utilities;

/**
 * A divider with a word between two lines: ---- OR ----.
 */
public class Or extends LinearLayout {

	private TextView text;

	public Or(Context context) {
		super(context);
		Utilities.Scaler scaler = new Utilities.Scaler(context);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		setMinimumHeight(scaler.scale(33));
		addView(line(scaler));
		text = new TextView(context);
		text.setPadding(scaler.scale(8), 0, scaler.scale(8), 0);
		text.setTextColor(0xFF9EA6B2);
		text.setTextSize(12f);
		addView(text);
		addView(line(scaler));
	}

	/**
	 * Each line has zero width and weight 1, so the two lines take equal shares of whatever width
	 * the label leaves; the height is one scaled unit.
	 */
	private View line(Utilities.Scaler scaler) {
		View line = new View(getContext());
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, scaler.scale(1));
		params.weight = 1f;
		line.setLayoutParams(params);
		line.setBackgroundColor(0xFFCFD3D9);
		return line;
	}

	public void setText(CharSequence text) {
		this.text.setText(text);
	}
}
