/*
 * Builds a fixed-height list row holding a square icon followed by a title, used as an item view
 * in a menu list. The children carry fixed ids, so whoever fills the row can find them with
 * findViewById.
 */
package com.peldelix.sdk.UI.components;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peldelix.sdk.Colors;
import com.peldelix.sdk.Utilities;
import com.peldelix.sdk.util.CompatibilityManager;

/**
 * A row of a menu: an icon (id 102) and a title (id 101).
 */
public class MenuRow extends LinearLayout {

	/**
	 * The ids are set on the children rather than kept as fields; callers look the children up by
	 * these values.
	 */
	public static final int TITLE_ID = 101;
	public static final int ICON_ID = 102;

	public MenuRow(Context context) {
		super(context);
		Utilities.Scaler scaler = new Utilities.Scaler(context);
		// AbsListView params let the row serve as a list adapter's item view; its height is fixed
		// at 48 scaled units.
		setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, scaler.scale(48)));
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		setPadding(scaler.scale(16), 0, scaler.scale(16), 0);
		StateListDrawable background = new StateListDrawable();
		// Only the pressed state has a drawable, so the row shows a tinted background while held
		// and no background otherwise.
		background.addState(new int[] { android.R.attr.state_pressed }, new ColorDrawable(Colors.TXT_MENU_ITEM_TAPPED_BG_COLOR));
		CompatibilityManager.viewSetBackground(this, background);

		LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(scaler.scale(24), scaler.scale(24));
		iconParams.rightMargin = scaler.scale(16);
		ImageView icon = new ImageView(context);
		icon.setId(ICON_ID);
		icon.setLayoutParams(iconParams);
		icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
		addView(icon);

		TextView title = new TextView(context);
		title.setId(TITLE_ID);
		title.setTextSize(Colors.TXT_MENU_ITEM_NORMAL_FONT_SIZE);
		title.setTextColor(Colors.TXT_MENU_ITEM_NORMAL_FONT_COLOR);
		addView(title);
	}
}
