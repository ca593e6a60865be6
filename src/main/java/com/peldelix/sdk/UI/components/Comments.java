/*
 * Shows a comment total as one row of two text views, the number and then a localised label, with
 * a fixed-width blank view between them. The owner calls setCommentsCount to fill both views.
 */
package com.peldelix.sdk.UI.components;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peldelix.sdk.Utilities;
import com.peldelix.sdk.strings.Localisation;

@SuppressLint("ViewConstructor")
public class Comments extends LinearLayout {
    private TextView commentCount;
    private TextView commentText;

    public Comments(Context context) {
        super(context);
        Utilities.Scaler scaler = new Utilities.Scaler(context);

        setPadding(scaler.scale(4), scaler.scale(8), scaler.scale(8), scaler.scale(8));

        commentCount = new TextView(context);
        commentCount.setTextColor(0xff67b7f2);
        commentCount.setTextSize(14);
        commentCount.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        this.addView(commentCount);

        // The spacer keeps a gap of scaler.scale(4) between number and label. LinearLayout is
        // horizontal by default, so the three children sit in one row.
        View spacer = new View(context);
        spacer.setLayoutParams(new ViewGroup.LayoutParams(scaler.scale(4), ViewGroup.LayoutParams.MATCH_PARENT));
        this.addView(spacer);

        commentText = new TextView(context);
        commentText.setTextColor(0xff9ea6b2);
        commentText.setTextSize(14);
        commentText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        this.addView(commentText);
    }

    public void setCommentsCount(int comments) {
        commentCount.setText(Integer.toString(comments));
        // Only a count of exactly 1 takes the singular string. Zero, negative counts and anything
        // above 1 take the plural, so 0 shows "0" followed by ViewCommentsLink.
        commentText.setText(comments == 1 ?
                Localisation.getStrings().ViewCommentLink : Localisation.getStrings().ViewCommentsLink);
    }
}
