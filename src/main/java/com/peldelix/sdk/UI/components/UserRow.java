/*
 * Lays out one user row from left to right: a round 48-unit avatar, a bold name that takes the
 * spare width, then a check image and a follow button, both hidden at first. setAvatar fetches the
 * picture through the shared OperationHandler and drops any answer that arrives after a newer
 * request. The three check methods and setEntity choose which trailing control shows, and
 * setEntity hides the check whenever it shows the follow button.
 */
package com.peldelix.sdk.UI.components;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peldelix.sdk.Resources;
import com.peldelix.sdk.Session;
import com.peldelix.sdk.Utilities;
import com.peldelix.sdk.observers.OperationObserver;
import com.peldelix.sdk.operation.OperationBase;
import com.peldelix.sdk.operation.OperationHandler;
import com.peldelix.sdk.operations.GetImage;
import com.peldelix.sdk.resources.Entity;

/**
 * A row of a user list: avatar and name, then a follow button or a check
 * mark when users are being picked.
 */
public class UserRow extends LinearLayout {

	private AvatarView avatar;
	private TextView name;
	private ImageView check;
	private Follow follow;
	private int avatarSize;

	public UserRow(Context context) {
		super(context);
		Utilities.Scaler scaler = new Utilities.Scaler(context);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		setPadding(scaler.scale(8), 0, scaler.scale(8), 0);

		avatarSize = scaler.scale(48);
		LinearLayout.LayoutParams avatarParams = new LinearLayout.LayoutParams(avatarSize, avatarSize);
		avatarParams.rightMargin = scaler.scale(8);
		avatar = new AvatarView(context);
		avatar.setLayoutParams(avatarParams);
		avatar.setRound(true);
		addView(avatar);

		LinearLayout.LayoutParams nameParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
		nameParams.weight = 1f;
		name = new TextView(context);
		name.setLayoutParams(nameParams);
		name.setTextColor(0xFF323945);
		name.setTypeface(Typeface.DEFAULT_BOLD);
		addView(name);

		check = new ImageView(context);
		check.setLayoutParams(new LinearLayout.LayoutParams(scaler.scale(24), scaler.scale(24)));
		check.setVisibility(GONE);
		addView(check);

		follow = new Follow(context, true);
		// Follow's own layout params are cast to RelativeLayout params, so the Follow constructor
		// must have set that type or this throws; their width and height are copied into
		// LinearLayout params so the button keeps its size inside this row.
		follow.setLayoutParams(new LinearLayout.LayoutParams(((RelativeLayout.LayoutParams) follow.getLayoutParams()).width,
				((RelativeLayout.LayoutParams) follow.getLayoutParams()).height));
		follow.setVisibility(GONE);
		addView(follow);
	}

	/**
	 * Shows the user's name.
	 */
	public void setTag(String displayName) {
		// This method takes a String, so it overloads View.setTag(Object) rather than overriding
		// it: a call with a String argument sets the shown name and leaves the view's tag alone.
		name.setText(displayName);
	}

	public void setAvatar(String url) {
		// Clearing the bitmap first keeps the previous picture from showing while the new one
		// loads.
		avatar.setBitmap(null);
		final GetImage getImage = new GetImage(url, avatarSize, avatarSize);
		// The avatar's tag holds the latest request, and the success callback compares against it.
		// If setAvatar runs twice, a slower first download finds a different tag and is dropped.
		avatar.setTag(getImage);
		getImage.setObserver(new OperationObserver(true) {
			@Override
			protected void onSuccess(OperationBase operation) {
				if (avatar.getTag() == getImage) {
					avatar.setBitmap(getImage.bitmap);
				}
			}

			@Override
			protected void onFailure(OperationBase operation) {
			}
		});
		OperationHandler.getInstance().sendOperation(getImage);
	}

	/**
	 * art names a bitmap in Resources. Each check state makes the check visible but leaves the
	 * follow button as it was.
	 */
	private void showCheck(String art) {
		check.setImageBitmap(Resources.getBitmap(art));
		check.setVisibility(VISIBLE);
	}

	public void setChecked() {
		showCheck("check_on");
	}

	public void setUnChecked() {
		showCheck("check_off");
	}

	public void setDisabled() {
		showCheck("check_disabled");
	}

	/**
	 * Shows a follow button for the entity, or none for null; one's own row has none.
	 */
	public void setEntity(Entity entity) {
		Session session = Session.getInstance();
		// own is true only when a user session exists and its guid equals the entity's guid; a
		// null entity stops the expression before getEntityBasic is called.
		boolean own = entity != null && session.has(Session.Entity.Type.USER)
				&& session.get(Session.Entity.Type.USER).getGuid().equals(entity.getEntityBasic().getGuid());
		// For null or one's own row only the follow button is hidden; the check keeps whatever
		// visibility it had.
		if (entity == null || own) {
			follow.setVisibility(GONE);
		} else {
			check.setVisibility(GONE);
			follow.setEntity(entity);
			follow.setVisibility(VISIBLE);
		}
	}
}
