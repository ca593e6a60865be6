/*
 * Builds a dark header with a Facebook login button above a centred row of two text links, log in
 * with email and sign up, split by a thin white bar. Each link opens a FloatingScreen holding the
 * matching authentication content and hands it to the LegacyLayer singleton. When the header is
 * built with a ContentView, the Facebook button's progress callbacks switch that view's loading
 * state on and off. The hide and show methods and the LinearLayout.LayoutParams overload all act
 * on the inner frame rather than on the header itself.
 */
package com.peldelix.sdk.UI.components;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peldelix.sdk.UI.ContentView;
import com.peldelix.sdk.UI.FloatingScreen;
import com.peldelix.sdk.UI.LegacyLayer;
import com.peldelix.sdk.UI.content.Authenticate;
import com.peldelix.sdk.UI.content.AuthenticateWithEmailRegister;
import com.peldelix.sdk.Utilities;
import com.peldelix.sdk.strings.Localisation;

public class LoginHeader extends LinearLayout {

	LinearLayout frame;
	LinearLayout.LayoutParams linearLayoutParams;
	Utilities.Scaler scaler;
	/**
	 * This is null when the header is built with the one-argument constructor, and the Facebook
	 * callbacks check for that.
	 */
	private ContentView contentView;

	public LoginHeader(Context context, ContentView contentView) {
		// The delegation runs first, so contentView is still null while the children and the
		// Facebook observer are created; the callbacks read the field only when they fire.
		this(context);
		this.contentView = contentView;
	}

	public LoginHeader(Context context) {
		super(context);

		scaler = new Utilities.Scaler(context);

		// An AbsListView.LayoutParams argument is not a LinearLayout.LayoutParams, so this call
		// goes to the inherited View method and sizes the header itself, not the frame.
		this.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
		this.setBackgroundColor(0xff252525);
		this.setOrientation(LinearLayout.VERTICAL);

		frame = new LinearLayout(context);
		// Android marks a view clickable when any listener is set, even null, so taps on the frame
		// are consumed there.
		frame.setOnClickListener(null);
		frame.setOrientation(LinearLayout.VERTICAL);
		frame.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
		FacebookButton button = new FacebookButton(getContext());
		// The field is reassigned to a fresh object for each child, so earlier children keep their
		// own margins.
		linearLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				scaler.scale(40));
		linearLayoutParams.setMargins(scaler.scale(8), scaler.scale(16),
				scaler.scale(8), scaler.scale(16));
		button.setLayoutParams(linearLayoutParams);
		button.setFacebookButtonObserver(new FacebookButton.FacebookButtonObserver() {
			@Override
			public void onFacebookLoginSuccess() {
				if (contentView != null)
					contentView.setLoading(false);
			}

			@Override
			public void onFacebookLoginStarted() {
				// Loading is shown when login starts and is cleared on either success or failure.
				if (contentView != null)
					contentView.setLoading(true);
			}

			@Override
			public void onFacebookLoginFailure() {
				if (contentView != null)
					contentView.setLoading(false);
			}
		});
		frame.addView(button);

		LinearLayout text_layout = new LinearLayout(getContext());
		text_layout.setOrientation(LinearLayout.HORIZONTAL);
		text_layout.setGravity(Gravity.CENTER_HORIZONTAL);
		linearLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		linearLayoutParams.setMargins(scaler.scale(16), 0, scaler.scale(16),
				scaler.scale(16));
		text_layout.setLayoutParams(linearLayoutParams);
		TextView login = new TextView(getContext());
		login.setText(Localisation.getStrings().LogInWithEmail);
		login.setTextColor(0xffffffff);
		login.setTextSize(14);
		login.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				FloatingScreen screen = new FloatingScreen(getContext());
				Authenticate auth = new Authenticate(getContext(), Localisation
						.getStrings().LogInTitle);
				screen.addContentView(auth);
				LegacyLayer.getInstance().addFloatingScreen(screen);
			}

		});
		text_layout.addView(login);

		View separator = new View(getContext());
		linearLayoutParams = new LinearLayout.LayoutParams(
				scaler.scale(1),
				scaler.scale(16));
		linearLayoutParams.gravity = Gravity.CENTER_VERTICAL;
		linearLayoutParams.setMargins(scaler.scale(8), 0, scaler.scale(8), 0);
		separator.setLayoutParams(linearLayoutParams);
		separator.setBackgroundColor(0xffffffff);
		text_layout.addView(separator);

		TextView signup = new TextView(getContext());
		signup.setText(Localisation.getStrings().SignUpTitle);
		signup.setTextColor(0xffffffff);
		signup.setTextSize(14);
		signup.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				FloatingScreen screen = new FloatingScreen(getContext());
				AuthenticateWithEmailRegister authEmailRegister = new AuthenticateWithEmailRegister(
						getContext());
				screen.addContentView(authEmailRegister);
				LegacyLayer.getInstance().addFloatingScreen(screen);
			}

		});
		text_layout.addView(signup);

		frame.addView(text_layout);

		this.addView(frame);
	}
	
	public void hide()
	{
		frame.setVisibility(GONE);
	}

	public void show()
	{
		frame.setVisibility(VISIBLE);
	}

	public void setLayoutParams(LinearLayout.LayoutParams layoutParams) {
		frame.setLayoutParams(layoutParams);
	}
}
