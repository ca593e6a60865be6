/*
 * Shows the player's own leaderboard entry: a round 48-unit avatar on the left, with the tag, rank
 * and score stacked beside it. The fixed IDs let the RelativeLayout rules place the tag, then the
 * rank below the tag, then the score below the rank. Setters fill each line. setAvatar fetches the
 * image through an asynchronous GetImage operation and sets the bitmap on success.
 */
package com.peldelix.sdk.UI.components;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peldelix.sdk.Utilities;
import com.peldelix.sdk.observers.OperationObserver;
import com.peldelix.sdk.operation.OperationBase;
import com.peldelix.sdk.operation.OperationHandler;
import com.peldelix.sdk.operations.GetImage;
import com.peldelix.sdk.strings.Localisation;

public class MyScore extends RelativeLayout {

	/**
	 * Public static IDs used as anchors for the RelativeLayout rules below; they must stay
	 * distinct within this layout.
	 */
	public static int RANK_ID = 101;
	public static int AVATAR_ID = 102;
	public static int TAG_ID = 104;
	private Utilities.Scaler scaler;
	private TextView rank;
	private TextView score;
	private AvatarView avatar;
	private TextView tag;
	
	public MyScore(Context context) {
		super(context);
		scaler = new Utilities.Scaler(context);
		
		this.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		this.setBackgroundColor(0xff252525);
				
		LayoutParams layoutParams = new LayoutParams(scaler.scale(48), scaler.scale(48));
		layoutParams.setMargins(scaler.scale(8), scaler.scale(8), scaler.scale(8), scaler.scale(8));
		avatar = new AvatarView(context);
		avatar.setId(AVATAR_ID);
		avatar.setLayoutParams(layoutParams);
		avatar.setRound(true);
		this.addView(avatar);
		
		LayoutParams tagParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		tagParams.addRule(RelativeLayout.RIGHT_OF, avatar.getId());
		tagParams.topMargin = scaler.scale(8);
		tag = new TextView(context);
		tag.setId(TAG_ID);
		tag.setLayoutParams(tagParams);
		tag.setTextColor(0xffffffff);
		tag.setTextSize(14);
		tag.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		tag.setIncludeFontPadding(false);
		this.addView(tag);
		
		rank = new TextView(context);
		rank.setId(RANK_ID);
		LayoutParams rankParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		rankParams.addRule(RelativeLayout.RIGHT_OF, avatar.getId());
		rankParams.addRule(RelativeLayout.BELOW, tag.getId());
		rank.setLayoutParams(rankParams);
		rank.setTextColor(0xffffffff);
		rank.setTextSize(12);
		rank.setId(RANK_ID);
		this.addView(rank);
		
		score = new TextView(context);
		LayoutParams scoreParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		scoreParams.addRule(RelativeLayout.RIGHT_OF, avatar.getId());
		// Anchored by the ID constant, which matches the ID given to rank above.
		scoreParams.addRule(RelativeLayout.BELOW, RANK_ID);
		score.setLayoutParams(scoreParams);
		score.setTextColor(0xffffffff);
		score.setTextSize(12);
		this.addView(score);
	}

	public void setRank(int value) {
		// For value 7 the text is "Rank 7". The first span covers "Rank" (0 to 4) and the second
		// covers " 7" (4 to 6), so the whole line is bold.
		SpannableStringBuilder spanRef = new SpannableStringBuilder("Rank " + value);
		
		StyleSpan bss = new StyleSpan(Typeface.BOLD);
		spanRef.setSpan(bss, 0, 4, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		spanRef.setSpan(new StyleSpan(Typeface.BOLD), 4, spanRef.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		rank.setText(spanRef);
	}

	public void setAvatar(String url)
	{
		// The image is requested at the avatar's current size, which is zero in both dimensions if
		// the view has not yet been laid out.
		GetImage op = new GetImage(url, this.avatar.getWidth(), this.avatar.getHeight());
		op.setObserver(new OperationObserver(true) {
			@Override
			protected void onSuccess(OperationBase operation) {
				GetImage op = (GetImage)operation;
				avatar.setBitmap(op.bitmap);
			}
			
			@Override
			protected void onFailure(OperationBase operation) {
			}				
		});
		OperationHandler.getInstance().sendOperation(op);
	}
	
	public void setTag(String value)
	{
		tag.setText(value);
	}

	public void setScore(String units, String myScore) {
		SpannableStringBuilder spanRef = new SpannableStringBuilder(units+ " " + myScore);
		
		StyleSpan bss = new StyleSpan(Typeface.BOLD);
		// Only the score part is bold: units "Points" and score "120" give "Points 120", bolded
		// from 7 to 10.
		spanRef.setSpan(bss, units.length()+1, spanRef.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		score.setText(spanRef);
		
	}

	public void setNoScoreYet() {
		rank.setText(Localisation.getStrings().LeaderboardNoScore);
		// The score line is hidden, and nothing in this class makes it visible again, so a later
		// setScore call leaves it hidden.
		score.setVisibility(GONE);
	}
}
