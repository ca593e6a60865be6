/*
 * Renders one activity entry as a list row and keeps it current while it is bound to an entity.
 * setResource binds the row: it moves a shared like observer from the old entity to the new one,
 * fills in the name, relative time, text and images, and starts image loads that are dropped if
 * the row has been rebound in the meantime. Taps on the avatar, the like count and the row push
 * new content views onto the host. The like button acts through the entity, and the more-comments
 * bar acts through the event bus.
 */
package com.peldelix.sdk.UI.components;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peldelix.sdk.Peldelix;
import com.peldelix.sdk.UI.ContentView;
import com.peldelix.sdk.UI.content.UserList;
import com.peldelix.sdk.UI.content.UserProfile;
import com.peldelix.sdk.Utilities;
import com.peldelix.sdk.events.Bus;
import com.peldelix.sdk.events.Event;
import com.peldelix.sdk.observers.OperationObserver;
import com.peldelix.sdk.observers.ResourceChangedObserver;
import com.peldelix.sdk.operation.OperationBase;
import com.peldelix.sdk.operation.OperationHandler;
import com.peldelix.sdk.operations.GetImage;
import com.peldelix.sdk.operations.GetUserList;
import com.peldelix.sdk.resources.ActivityBasic;
import com.peldelix.sdk.resources.Entity;
import com.peldelix.sdk.strings.Localisation;

/**
 * A row of an activity list: the owner's avatar and name, the text, the
 * images, when it was posted, its likes and its comments.
 */
@SuppressLint("ViewConstructor")
public class Activity extends LinearLayout {

	private final ContentView host;
	private final Utilities.Scaler scaler;
	private Entity entity;
	/**
	 * Turned off by disableClick; the row's own click listener checks it before opening the detail
	 * view.
	 */
	private boolean clickable = true;
	private boolean commentsViewBehaviour = false;

	private AvatarView avatar;
	private TextView name;
	private TextView time;
	private TextView text;
	private LinearLayout images;
	private LinearLayout actions;
	private Like like;
	private Likes likes;
	private Comments comments;
	private TextView moreCommentsBar;

	/**
	 * One observer is registered on both the like status and the likes summary of the bound
	 * entity, so a change to either refreshes the heart and the count.
	 */
	private final ResourceChangedObserver likesObserver = new ResourceChangedObserver(true) {
		@Override
		protected void onResourceChanged() {
			updateLikes();
		}
	};

	public Activity(Context context, ContentView host) {
		super(context);
		this.host = host;
		scaler = new Utilities.Scaler(context);
		setOrientation(VERTICAL);

		// Built first but added as the last child, so it sits under the whole row; it stays hidden
		// until showMoreCommentsBar(true) is called.
		moreCommentsBar = new TextView(context);
		moreCommentsBar.setGravity(Gravity.CENTER);
		moreCommentsBar.setPadding(0, scaler.scale(8), 0, scaler.scale(8));
		moreCommentsBar.setBackgroundColor(0xFFDDE1E6);
		moreCommentsBar.setTextColor(0xFF67B7F2);
		moreCommentsBar.setText(Localisation.getStrings().CommentsMoreCommentsButton);
		moreCommentsBar.setVisibility(GONE);
		moreCommentsBar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The row does not load comments itself; it only fires the request on the shared
				// bus for any listener registered there.
				Bus.getInstance().fireEvent(Event.Type.LOAD_MORE_COMMENTS);
			}
		});

		LinearLayout row = new LinearLayout(context);
		row.setOrientation(HORIZONTAL);
		row.setPadding(scaler.scale(8), scaler.scale(8), scaler.scale(8), scaler.scale(8));
		addView(row);

		LinearLayout.LayoutParams avatarParams = new LinearLayout.LayoutParams(scaler.scale(40), scaler.scale(40));
		avatarParams.rightMargin = scaler.scale(8);
		avatar = new AvatarView(context);
		avatar.setLayoutParams(avatarParams);
		avatar.setRound(true);
		avatar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Entity owner = entity == null ? null : entity.getOwner();
				// The profile opens only when the entry has an owner and onOpenProfileIntent
				// returns true; a false return leaves the current screen as it is.
				if (owner != null && Peldelix.getInstance().onOpenProfileIntent(owner.getEntityBasic().getGuid())) {
					Activity.this.host.next(new UserProfile(getContext(), owner));
				}
			}
		});
		row.addView(avatar);

		// Width 0 with weight 1 makes the body take all horizontal space left after the fixed
		// 40-unit avatar and its margin.
		LinearLayout.LayoutParams bodyParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
		bodyParams.weight = 1f;
		LinearLayout body = new LinearLayout(context);
		body.setOrientation(VERTICAL);
		body.setLayoutParams(bodyParams);
		row.addView(body);

		LinearLayout nameRow = new LinearLayout(context);
		nameRow.setOrientation(HORIZONTAL);
		body.addView(nameRow);
		LinearLayout.LayoutParams nameParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
		nameParams.weight = 1f;
		name = new TextView(context);
		name.setLayoutParams(nameParams);
		name.setTextColor(0xFF323945);
		name.setTypeface(Typeface.DEFAULT_BOLD);
		nameRow.addView(name);
		time = new TextView(context);
		time.setTextColor(0xFF9EA6B2);
		time.setTextSize(12f);
		nameRow.addView(time);

		text = new TextView(context);
		text.setTextColor(0xFF555555);
		body.addView(text);

		images = new LinearLayout(context);
		images.setOrientation(VERTICAL);
		body.addView(images);

		actions = new LinearLayout(context);
		actions.setOrientation(HORIZONTAL);
		actions.setGravity(Gravity.CENTER_VERTICAL);
		body.addView(actions);
		like = new Like(context);
		like.setLayoutParams(new LinearLayout.LayoutParams(scaler.scale(24), scaler.scale(24)));
		like.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				entity.toggleLike(getContext());
			}
		});
		actions.addView(like);
		likes = new Likes(context);
		likes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UserList likers = new UserList(getContext());
				likers.setListType(GetUserList.UserListType.LIKERS, true);
				likers.setGuid(entity.getActivityBasic().getGuid());
				Activity.this.host.next(likers);
			}
		});
		actions.addView(likes);
		comments = new Comments(context);
		actions.addView(comments);

		addView(moreCommentsBar);

		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (clickable && entity != null) {
					Activity.this.host.next(new com.peldelix.sdk.UI.content.Activity(getContext(), entity));
				}
			}
		});
	}

	/**
	 * Expects a non-null entity. The observer is first removed from the previously bound entity,
	 * so a reused row is not refreshed by an entity it no longer shows; without this step it would
	 * stay registered on both.
	 */
	public void setResource(final Entity entity) {
		if (this.entity != null) {
			this.entity.getLikeStatus().removeResourceChangedObserver(likesObserver);
			this.entity.getLikesSummary().removeResourceChangedObserver(likesObserver);
		}
		this.entity = entity;
		entity.getLikeStatus().addResourceChangedObserver(likesObserver);
		entity.getLikesSummary().addResourceChangedObserver(likesObserver);

		ActivityBasic basic = entity.getActivityBasic();
		Entity owner = entity.getOwner();
		name.setText(owner == null ? "" : owner.getEntityBasic().getDisplayName());
		// The stored date is multiplied by 1000 before it is compared with the current time in
		// milliseconds, so a date of 90 becomes 90000; a missing date leaves the time blank.
		time.setText(basic.getDate() == null ? "" : Utilities.getRelativeTime(basic.getDate() * 1000, System.currentTimeMillis()));
		text.setText(basic.hasText() ? basic.getText() : "");
		text.setVisibility(basic.hasText() ? VISIBLE : GONE);

		// The avatar is cleared before any load, so a reused row does not show the previous
		// owner's picture while the new one arrives.
		avatar.setBitmap(null);
		if (owner != null) {
			loadImage(owner.getEntityBasic().getAvatar(), avatar, null);
		}
		// Image views are rebuilt on every bind. Each URL gets a full-width, center-cropped view
		// 160 scaled units high with a grey placeholder, added to the row before its load starts.
		images.removeAllViews();
		if (basic.hasImageList()) {
			for (String url : basic.getImageList()) {
				ImageView image = new ImageView(getContext());
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, scaler.scale(160));
				params.topMargin = scaler.scale(4);
				image.setLayoutParams(params);
				image.setScaleType(ImageView.ScaleType.CENTER_CROP);
				image.setBackgroundColor(0xFFCFD3D9);
				images.addView(image);
				loadImage(url, null, image);
			}
		}
		updateLikes();
		comments.setCommentsCount(entity.getCommentsSummary().getNumberOfComments());
	}

	private void loadImage(String url, final AvatarView avatarView, final ImageView imageView) {
		if (url == null || url.length() == 0) {
			return;
		}
		// Captures the entity at request time. If setResource has since bound another entity, the
		// finished load is discarded, so a picture never lands on content it does not belong to.
		final Entity shown = entity;
		GetImage getImage = new GetImage(url, 0, 0);
		getImage.setObserver(new OperationObserver(true) {
			@Override
			protected void onSuccess(OperationBase operation) {
				if (shown != entity) {
					return;
				}
				if (avatarView != null) {
					avatarView.setBitmap(((GetImage) operation).bitmap);
				} else {
					imageView.setImageBitmap(((GetImage) operation).bitmap);
				}
			}

			@Override
			protected void onFailure(OperationBase operation) {
			}
		});
		OperationHandler.getInstance().sendOperation(getImage);
	}

	private void updateLikes() {
		like.setLiked(entity.getLikeStatus().isLiked());
		likes.setNumberOfLikes(entity.getLikesSummary().getNumberOfLikes());
	}

	/** The row leaves its taps to the list that holds it. */
	public void disableClick() {
		clickable = false;
		setClickable(false);
	}

	/**
	 * A row below the first of a comment list is a comment: indented, with no comment count.
	 */
	public void setCommentsViewBehaviour(boolean commentsViewBehaviour) {
		this.commentsViewBehaviour = commentsViewBehaviour;
		// Comment rows are indented by 32 scaled units and tinted grey; the top entry keeps no
		// indent and a white background.
		setPadding(commentsViewBehaviour ? scaler.scale(32) : 0, 0, 0, 0);
		setBackgroundColor(commentsViewBehaviour ? 0xFFF7F7F7 : 0xFFFFFFFF);
		comments.setVisibility(commentsViewBehaviour ? GONE : VISIBLE);
		// This always hides the more-comments bar, so showMoreCommentsBar must be called after
		// this method to show it.
		moreCommentsBar.setVisibility(GONE);
	}

	public boolean getCommentsViewBehaviour() {
		return commentsViewBehaviour;
	}

	public void setMaxLinesLimit(boolean limit) {
		// Caps the text at 4 lines when limited; otherwise the line count is effectively
		// unbounded.
		text.setMaxLines(limit ? 4 : Integer.MAX_VALUE);
	}

	public void showMoreCommentsBar(boolean show) {
		moreCommentsBar.setVisibility(show ? VISIBLE : GONE);
	}
}
