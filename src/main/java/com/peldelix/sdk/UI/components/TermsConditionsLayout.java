/*
 * A centered, 12sp grey text view on white, placed at the bottom of a RelativeLayout parent,
 * showing the localized terms-and-conditions text. Tapping it fires an ACTION_VIEW intent for the
 * terms web page, which the system opens in an app that handles web links.
 */
package com.peldelix.sdk.UI.components;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peldelix.sdk.strings.Localisation;

import org.json.JSONException;
import org.json.JSONObject;

public class TermsConditionsLayout extends TextView {

	SpannableStringBuilder termsSpan;
	
	StyleSpan bss;
	
	public TermsConditionsLayout(Context context) {
		super(context);
		RelativeLayout.LayoutParams termParams = new RelativeLayout.LayoutParams(
		RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// The params are RelativeLayout.LayoutParams, so the ALIGN_PARENT_BOTTOM rule takes effect
		// only inside a RelativeLayout parent.
		termParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		setLayoutParams(termParams);
		// The text is read from Localisation once, at construction.
		termsSpan = new SpannableStringBuilder(Localisation.getStrings().TermsAndConditionsText);
		setText(termsSpan);
		setTextColor(0xFF555555);
		setBackgroundColor(0xFFFFFFFF);
		setGravity(Gravity.CENTER);
		setTextSize(12);
		
		setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// ACTION_VIEW with an http Uri lets the system choose which app shows the page.
				Intent intent = new Intent();
				intent.setAction( Intent.ACTION_VIEW)
				.setData(Uri.parse("http://www.sdkvendor.example/terms-conditions/"));
				getContext().startActivity(intent);
				
				JSONObject params = new JSONObject();
	    		try {
					params.put("domain", "http://www.sdkvendor.example/terms-conditions/");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		
		
	}

}
