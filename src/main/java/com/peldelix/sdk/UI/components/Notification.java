/*
 * Lays out one notification list row: an avatar, a text that takes the remaining width, and a
 * narrow column with a type icon above the time. Nothing is stored in fields. Each child gets an
 * id from the constants, so whoever binds the row can find it with findViewById.
 */
package com.peldelix.sdk.UI.components;

import android.content.Context;
import android.view.Gravity;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peldelix.sdk.Utilities;

/**
 * A row of the notifications list: who, what, a type icon and when. Its
 * parts are found by their ids.
 */
public class Notification extends LinearLayout {

	/**
	 * 201 is the row's own id; 202 to 205 mark the avatar, the text, the time and the type icon.
	 */
	public static final int NOTIFICATION_ID = 201;
	public static final int AVATAR_ID = 202;
	public static final int CONTENT_ID = 203;
	public static final int TIME_ID = 204;
	public static final int NOTIFICATION_TYPE = 205;

	public Notification(Context context) {
		super(context);
		Utilities.Scaler scaler = new Utilities.Scaler(context);
		setId(NOTIFICATION_ID);
		setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		setPadding(scaler.scale(8), scaler.scale(8), scaler.scale(8), scaler.scale(8));

		LinearLayout.LayoutParams avatarParams = new LinearLayout.LayoutParams(scaler.scale(40), scaler.scale(40));
		avatarParams.rightMargin = scaler.scale(8);
		AvatarView avatar = new AvatarView(context);
		avatar.setId(AVATAR_ID);
		avatar.setLayoutParams(avatarParams);
		addView(avatar);

		// Width 0 with weight 1 gives the text all the space the avatar and the side column leave,
		// so long messages wrap instead of pushing the time off the row.
		LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
		contentParams.weight = 1f;
		TextView content = new TextView(context);
		content.setId(CONTENT_ID);
		content.setLayoutParams(contentParams);
		content.setTextColor(0xFF555555);
		addView(content);

		LinearLayout side = new LinearLayout(context);
		side.setOrientation(VERTICAL);
		side.setGravity(Gravity.CENTER_HORIZONTAL);
		side.setPadding(scaler.scale(8), 0, 0, 0);
		addView(side);
		ImageView type = new ImageView(context);
		type.setId(NOTIFICATION_TYPE);
		// The type icon box is 16 by 12 scaled units, and FIT_CENTER keeps the image's aspect
		// ratio inside that box.
		type.setLayoutParams(new LinearLayout.LayoutParams(scaler.scale(16), scaler.scale(12)));
		type.setScaleType(ImageView.ScaleType.FIT_CENTER);
		side.addView(type);
		TextView time = new TextView(context);
		time.setId(TIME_ID);
		time.setTextColor(0xFF9EA6B2);
		time.setTextSize(12f);
		side.addView(time);
	}
}
