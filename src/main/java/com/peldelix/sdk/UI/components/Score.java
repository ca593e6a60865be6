/*
 * A 64-unit-tall list row showing a rank number, an avatar, a bold name with a score below it, a
 * follow button on the right, and a hidden white score text. The constructor gives each child a
 * fixed id so that RelativeLayout rules can place views relative to each other. setAvatar sets up
 * the profile click and loads the image asynchronously through OperationHandler, using the
 * avatar's view tag so that only the most recent request's result is drawn. setEntity shows the
 * follow button only for entities other than the signed-in session user.
 */
package com.peldelix.sdk.UI.components;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peldelix.sdk.Peldelix;
import com.peldelix.sdk.Session;
import com.peldelix.sdk.UI.ContentView;
import com.peldelix.sdk.UI.content.UserProfile;
import com.peldelix.sdk.Utilities;
import com.peldelix.sdk.observers.OperationObserver;
import com.peldelix.sdk.operation.OperationBase;
import com.peldelix.sdk.operation.OperationHandler;
import com.peldelix.sdk.operations.GetImage;
import com.peldelix.sdk.resources.Entity;

public class Score extends RelativeLayout {
	public Follow follow;

	private AvatarView avatar;
	private TextView tag, score, my_score, rank;
	
	private Utilities.Scaler scaler;
	
	/**
	 * Ids referenced by the RelativeLayout rules below; each child needs its own so that RIGHT_OF
	 * and BELOW can resolve.
	 */
	public static int RANK_ID = 101, AVATAR_ID = 102, MYSCORE_ID = 103, TAG_ID = 104, FOLLOW_ID = 105, SCORE_ID = 106, RANK_TEXT_ID = 108;

	@SuppressWarnings("deprecation")
	public Score(Context context) {
		super(context);

		scaler = new Utilities.Scaler(context);

		setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, scaler.scale(64)));

		rank = new TextView(context);
		rank.setId(RANK_ID);
		rank.setMinEms(2);
		LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(scaler.scale(8), scaler.scale(8), 0, 0);
		rank.setLayoutParams(layoutParams);
		rank.setGravity(Gravity.LEFT);
		rank.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
		rank.setTextColor(0xFF9EA6B2);
		rank.setTextSize(12);
		// This replaces RANK_ID, so the avatar's RIGHT_OF rule, which reads rank.getId(), anchors
		// to 108.
		rank.setId(RANK_TEXT_ID);
		rank.setIncludeFontPadding(false);
		addView(rank);

		avatar = new AvatarView(context);
		LayoutParams params = new LayoutParams(scaler.scale(48), scaler.scale(48));
		params.setMargins(scaler.scale(8), scaler.scale(8), scaler.scale(8), scaler.scale(8));
		params.addRule(RelativeLayout.RIGHT_OF, rank.getId());
		avatar.setId(AVATAR_ID);
		avatar.setLayoutParams(params);
		addView(avatar);

		follow = new Follow(context, true);
		// The cast needs the layout params already set by Follow's constructor to be
		// RelativeLayout.LayoutParams; any other type throws ClassCastException here.
		LayoutParams followParams = (LayoutParams) follow.getLayoutParams();
		followParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		followParams.addRule(RelativeLayout.CENTER_VERTICAL);
		followParams
				.setMargins(0, 0, scaler.scale(8), 0);
		follow.setLayoutParams(followParams);
		// INVISIBLE rather than GONE keeps its space reserved until setEntity decides whether it
		// should be shown.
		follow.setVisibility(INVISIBLE);
		follow.setId(FOLLOW_ID);
		addView(follow);

		LayoutParams tagParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		tagParams.addRule(RelativeLayout.RIGHT_OF, avatar.getId());
		tagParams.setMargins(0, scaler.scale(8), 0, 0);
		tag = new TextView(context);
		tag.setId(TAG_ID);
		tag.setLayoutParams(tagParams);
		tag.setTextColor(0xFF323945);
		tag.setTextSize(14);
		tag.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		tag.setIncludeFontPadding(false);
		addView(tag);

		score = new TextView(context);
		LayoutParams scoreParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		scoreParams.addRule(RelativeLayout.RIGHT_OF, avatar.getId());
		// Stacks the score under the name, both to the right of the avatar.
		scoreParams.addRule(RelativeLayout.BELOW, TAG_ID);
		scoreParams.setMargins(0, scaler.scale(2), 0, 0);
		score.setLayoutParams(scoreParams);
		score.setTextColor(0xFF9EA6B2);
		score.setTextSize(14);
		score.setGravity(Gravity.LEFT);
		score.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
		score.setId(SCORE_ID);
		score.setIncludeFontPadding(false);
		addView(score);
		
		
		my_score = new TextView(context);
		LayoutParams myScoreParams = new LayoutParams(LayoutParams.WRAP_CONTENT, scaler.scale(60));
		myScoreParams.setMargins(scaler.scale(16), 0, scaler.scale(16), 0);
		myScoreParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		my_score.setId(MYSCORE_ID);
		my_score.setLayoutParams(myScoreParams);
		my_score.setVisibility(GONE);
		my_score.setTextSize(16);
		my_score.setTextColor(0xFFFFFFFF);
		my_score.setTypeface(Typeface.DEFAULT_BOLD);
		addView(my_score);
	}

	/**
	 * Recolors the rank, name and score, but not my_score.
	 */
	public void setTextColor(int color) {
		tag.setTextColor(color);
		score.setTextColor(color);
		rank.setTextColor(color);
	}

	/**
	 * For example, rank 3 is shown as "3.".
	 */
	public void setRank(int rank) {
		this.rank.setText(Integer.toString(rank) + ".");
	}

	public void setAvatar(Entity entity, ContentView contentView) {
		if ("user".equals(entity.getEntityType())) {
		 	avatar.setOnClickListener(new View.OnClickListener() {
		         @Override
		         public void onClick(View view) {
		             // The profile screen is pushed only when onOpenProfileIntent returns true.
		             if (Peldelix.getInstance().onOpenProfileIntent(entity.getEntityBasic().getGuid()))
		             contentView.next(new UserProfile(getContext(), entity));
		         }
		     });
		} else {
			// Non-user entities get no click action, which also clears a listener left over from
			// an earlier user entity.
			avatar.setOnClickListener(null);
		}
		
		// The requested size is the avatar's current width and height, which are 0 until the row
		// has been laid out.
		GetImage getImage = new GetImage(entity.getEntityBasic().getAvatar(), avatar.getWidth(), avatar.getHeight());
		OperationObserver operationObserver = new OperationObserver(true) {
			@Override
			protected void onSuccess(final OperationBase op) {
				// If setAvatar is called again before this load finishes, the tag now holds the
				// newer observer, so this stale result is dropped.
				if (avatar.getTag() == this) {
					avatar.setRound(entity.getEntityType().equals("user"));
					avatar.setBitmap(((GetImage) op).bitmap);
				}
			}

			// On failure the avatar keeps whatever image it already had.
			@Override
			protected void onFailure(final OperationBase operation) {
			}
		};
		getImage.setObserver(operationObserver);
		// The tag is set before sending so that the identity check in onSuccess already holds if
		// the operation finishes quickly.
		avatar.setTag(operationObserver);
		OperationHandler.getInstance().sendOperation(getImage);
	}

	/**
	 * A String argument resolves to this overload and sets the name text, not View's object tag.
	 */
	public void setTag(String tag) {
		this.tag.setText(tag);
	}

	public void setEntity(Entity entity) {
		Session session = Session.getInstance();
		// Hides the follow button when the row's entity has the same guid as the session's user.
		if (session.has(Session.Entity.Type.USER) && session.get(Session.Entity.Type.USER).getGuid().equals(entity.getEntityBasic().getGuid())) {
			this.follow.setVisibility(INVISIBLE);
		} else {
			this.follow.setVisibility(VISIBLE);
			this.follow.setEntity(entity);
		}
	}

	public void setScore(String score) {
		this.score.setText(score);	
	}
	
	/**
	 * GONE frees the rank's space, so the avatar, which is placed right of it, moves to the left
	 * edge.
	 */
	public void hideRank() {
		rank.setVisibility(GONE);
	}
}
