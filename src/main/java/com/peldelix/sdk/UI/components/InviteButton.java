package com.peldelix.sdk.UI.components;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peldelix.sdk.Colors;
import com.peldelix.sdk.Peldelix;
import com.peldelix.sdk.Resources;
import com.peldelix.sdk.UserSession;
import com.peldelix.sdk.Utilities;
import com.peldelix.sdk.analytics.AnalyticsProvider;
import com.peldelix.sdk.operation.OperationHandler;
import com.peldelix.sdk.operations.SetUserProperties;
import com.peldelix.sdk.plugins.InvitePlugin;
import com.peldelix.sdk.plugins.Plugin;
import com.peldelix.sdk.plugins.PluginManager;
import com.peldelix.sdk.strings.Localisation;
import com.peldelix.sdk.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * "Invite friends": tells the game's InviteFriendsListener and runs the
 * registered InvitePlugin, which reports how many friends were invited.
 */
public class InviteButton extends LinearLayout implements View.OnClickListener {

	/** Where the button is shown, sent with the analytics event. */
	public enum Source {
		Leaderboard
	}

	private static final String[] PROVIDERS = { Plugin.PROVIDER_FACEBOOK, Plugin.PROVIDER_GOOGLE_PLUS };

	private Source source;
	private TextView text;
	private ImageView remove;

	public InviteButton(Context context) {
		super(context);
		Utilities.Scaler scaler = new Utilities.Scaler(context);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
		params.weight = 1f;
		text = new TextView(context);
		text.setLayoutParams(params);
		text.setGravity(Gravity.CENTER);
		text.setTextSize(Colors.BTN_INVITE_NORMAL_FONT_SIZE);
		text.setTypeface(Typeface.DEFAULT_BOLD);
		text.setText(Localisation.getStrings().InviteFriends);
		addView(text);

		remove = new ImageView(context);
		remove.setLayoutParams(new LinearLayout.LayoutParams(scaler.scale(40), LayoutParams.MATCH_PARENT));
		remove.setPadding(scaler.scale(12), scaler.scale(12), scaler.scale(12), scaler.scale(12));
		remove.setImageBitmap(Resources.getBitmap("close"));
		remove.setVisibility(GONE);
		remove.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideForGood();
			}
		});
		addView(remove);

		setStyle(1);
		setOnClickListener(this);
	}

	public void setSource(Source source) {
		this.source = source;
	}

	/**
	 * 1 is a coloured button, 2 a white bar.
	 */
	public void setStyle(int style) {
		setBackgroundColor(style == 2 ? Colors.BTN_INVITE_BAR_BG_COLOR : Colors.BTN_INVITE_NORMAL_BG_COLOR);
		text.setTextColor(style == 2 ? Colors.BTN_INVITE_BAR_FONT_COLOR : Colors.BTN_INVITE_NORMAL_FONT_COLOR);
	}

	/**
	 * Whether the user may hide the button for good.
	 */
	public void setRemovable(boolean removable) {
		remove.setVisibility(removable ? VISIBLE : GONE);
	}

	@Override
	public void onClick(View v) {
		JSONObject properties = new JSONObject();
		try {
			properties.put("source", source == null ? null : source.name());
		} catch (JSONException e) {
			Log.e("InviteButton", e.getMessage(), e);
		}
		AnalyticsProvider.getInstance().track("invite_friends", properties);

		final Peldelix.InviteFriendsListener listener = Peldelix.getInstance().getInviteFriendsListener();
		if (listener != null) {
			listener.onInviteFriendsIntent();
		}
		for (String provider : PROVIDERS) {
			InvitePlugin plugin = PluginManager.getInstance().findPluginForProvider(provider, InvitePlugin.class);
			if (plugin != null) {
				plugin.inviteFriends(getContext(), new InvitePlugin.InviteFriendsObserver() {
					@Override
					public void onComplete(int numInvited) {
						if (listener != null) {
							listener.onInvitedFriends(numInvited);
						}
					}

					@Override
					public void onCancel() {
					}

					@Override
					public void onError(Exception ex) {
						Log.w("InviteButton", "Invite failed: " + ex.getMessage());
					}
				});
				return;
			}
		}
	}

	private void hideForGood() {
		setVisibility(GONE);
		if (getParent() instanceof android.view.ViewGroup) {
			((android.view.ViewGroup) getParent()).removeView(this);
		}
		UserSession session = UserSession.getInstance();
		if (session.getUser() != null) {
			try {
				JSONObject userProperties = session.getUser().getEntityBasic().getProperties();
				userProperties.put("invite_button_hidden", true);
				SetUserProperties setUserProperties = new SetUserProperties();
				setUserProperties.properties = userProperties;
				OperationHandler.getInstance().sendOperation(setUserProperties);
			} catch (JSONException e) {
				Log.e("InviteButton", e.getMessage(), e);
			}
		}
	}
}
