/*
 * Shows whether the user follows an entity and toggles that on tap. setEntity attaches an observer
 * to the entity's relationship status, so the icon is redrawn on every status change, including
 * changes made elsewhere.
 */
package com.peldelix.sdk.UI.components;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.peldelix.sdk.Resources;
import com.peldelix.sdk.Utilities;
import com.peldelix.sdk.observers.ResourceChangedObserver;
import com.peldelix.sdk.resources.Entity;

/**
 * A button that follows or unfollows an entity and shows which it is.
 */
@SuppressLint("ViewConstructor")
public class Follow extends ImageView implements View.OnClickListener {

	private Entity entity;

	private final ResourceChangedObserver statusObserver = new ResourceChangedObserver(true) {
		@Override
		protected void onResourceChanged() {
			update();
		}
	};

	/**
	 * @param small whether it is the small button of a list row
	 */
	public Follow(Context context, boolean small) {
		super(context);
		Utilities.Scaler scaler = new Utilities.Scaler(context);
		// The small list-row button is 32 scaled units square and the full one is 44.
		int size = scaler.scale(small ? 32 : 44);
		setLayoutParams(new RelativeLayout.LayoutParams(size, size));
		setScaleType(ScaleType.FIT_CENTER);
		setOnClickListener(this);
	}

	public void setEntity(Entity entity) {
		if (this.entity != null) {
			// Detaching from the previous entity first keeps a reused button from repainting for
			// an entity it no longer shows.
			this.entity.getRelationshipStatus().removeResourceChangedObserver(statusObserver);
		}
		this.entity = entity;
		entity.getRelationshipStatus().addResourceChangedObserver(statusObserver);
		update();
	}

	private void update() {
		setImageBitmap(Resources.getBitmap(entity.getRelationshipStatus().isFollowing() ? "following" : "follow"));
	}

	@Override
	public void onClick(View v) {
		if (entity != null) {
			// The icon is redrawn only by update, through setEntity or the status observer. Taps
			// before setEntity are ignored.
			entity.toggleFollow(getContext());
		}
	}
}
