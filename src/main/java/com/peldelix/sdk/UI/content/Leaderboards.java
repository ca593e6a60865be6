/*
 * Lists every leaderboard that GetLeaderboards returns, each as a row with an icon and its name.
 * Tapping a row opens a Leaderboard view for that entry's dev id string through next. The
 * constructor sets the title, shows a spinner and sends the request at once. Success replaces the
 * spinner with the rows, and failure clears the list.
 */
package com.peldelix.sdk.UI.content;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.peldelix.sdk.Resources;
import com.peldelix.sdk.UI.ContentView;
import com.peldelix.sdk.observers.OperationObserver;
import com.peldelix.sdk.operation.OperationBase;
import com.peldelix.sdk.operations.GetLeaderboards;
import com.peldelix.sdk.resource.ResourceFactory;
import com.peldelix.sdk.strings.Localisation;

@SuppressLint("ViewConstructor")
public class Leaderboards extends ContentView
{
	/**
	 * The number of icons in Resources.LEADERBOARD_ICONS that rows cycle through.
	 */
	private static final int COUNT_IMAGES = 9;
	private ResourceFactory<com.peldelix.sdk.resources.Leaderboard> leaderboards;
	private ProgressBar loading;

	public Leaderboards(Context context)
	{
		super(context);
		setTitle(Localisation.getStrings().LeaderboardsListTitle);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(scale(48), scale(48));
		params.gravity = Gravity.CENTER;

		loading = new ProgressBar(getContext());
		loading.setLayoutParams(params);
		loading.setIndeterminate(true);

		refresh();
	}

	private void refresh()
	{
		addScrollingView(loading);

		GetLeaderboards getLeaderboards = new GetLeaderboards();
		getLeaderboards.setObserver(new OperationObserver(true)
		{
			@Override
			protected void onSuccess(OperationBase operation)
			{
				int it, length;
				scrollingContent.removeAllViews();

				leaderboards = ((GetLeaderboards) operation).leaderboards;
				length = leaderboards.size();
				// This cache lives for one reply, so each icon is decoded at most once per
				// response. With 12 boards, rows 9 to 11 reuse icons 0 to 2.
				Bitmap[] bitmaps = new Bitmap[COUNT_IMAGES];

				for (it = 0; it < length; it++)
				{
					final com.peldelix.sdk.resources.Leaderboard leaderboard = leaderboards.get(it);
					LinearLayout horizontal = new LinearLayout(getContext());
					horizontal.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, scale(64)));
					horizontal.setBackgroundColor(it % 2 == 0 ? 0xfff7f7f7 : 0xffeeeeee);
					addScrollingView(horizontal);

					// icons are decoded once and reused cyclically
					if (bitmaps[it % COUNT_IMAGES] == null)
					{
						byte[] decodedString = Base64.decode(Resources.LEADERBOARD_ICONS[it % COUNT_IMAGES], Base64.DEFAULT);
						bitmaps[it % COUNT_IMAGES] = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
					}

					LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(scale(48), scale(48));
					imageParams.setMargins(scale(8), scale(8), scale(8), scale(8));
					ImageView imageView = new ImageView(getContext());
					imageView.setLayoutParams(imageParams);
					imageView.setImageBitmap(bitmaps[it % COUNT_IMAGES]);

					horizontal.addView(imageView);
					LinearLayout.LayoutParams verticalParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					verticalParams.topMargin = scale(8);

					TextView textView = new TextView(getContext());
					textView.setLayoutParams(verticalParams);
					textView.setTextColor(0xff555555);
					textView.setTypeface(Typeface.DEFAULT_BOLD);
					textView.setText(leaderboard.getLeaderboardBasic().getName());
					horizontal.addView(textView);

					horizontal.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							// The leaderboard is captured as final, so each row opens its own
							// board.
							next(new Leaderboard(getContext(), leaderboard.getLeaderboardBasic().getDevIdString()));
						}
					});
				}
			}

			@Override
			protected void onFailure(OperationBase operation)
			{
				// On failure the spinner is removed and the list is left empty.
				scrollingContent.removeAllViews();
			}
		});

		operationHandler.sendOperation(getLeaderboards);
	}
}
