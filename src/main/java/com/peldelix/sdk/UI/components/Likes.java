/*
 * Horizontal row showing a like count in blue, a small fixed gap, then a grey word whose number
 * agrees with the count.
 */
package com.peldelix.sdk.UI.components;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peldelix.sdk.Utilities;

public class Likes extends LinearLayout {

	private TextView likeCount;
	private TextView likeText;
	
	public Likes(Context context) {
		super(context);
		
		Utilities.Scaler s = new Utilities.Scaler(context);
		
		// Padding goes on the left, top and bottom only, so the row's right edge sits flush.
		setPadding(s.scale(8), s.scale(8), 0, s.scale(8));
		
		likeCount = new TextView(context);
		likeCount.setTextColor(0xff67b7f2);
		likeCount.setTextSize(14);
		likeCount.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
		addView(likeCount);
		
		View view = new View(context);
		// Empty spacer, 4 scaled units wide and full height, that separates the count from the
		// word.
		view.setLayoutParams(new ViewGroup.LayoutParams(s.scale(4), ViewGroup.LayoutParams.MATCH_PARENT));
		addView(view);
		
		likeText = new TextView(context);
		likeText.setTextColor(0xff9ea6b2);
		likeText.setTextSize(14);
		likeCount.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
		addView(likeText);
	}
	
	public void setNumberOfLikes(int number) {
		likeCount.setText(Integer.toString(number));
		// The singular is used only for exactly one: 1 gives "1 like", while 0 gives "0 likes".
		likeText.setText(number == 1 ? "like" : "likes");
	}
}
