/*
 * Implements an invite-friends button with an optional close icon. A tap records an analytics
 * event, notifies the game's InviteFriendsListener, and then asks for the current game through
 * CheckGameInfo. Only on success does it show a dialog of invite methods built from the game's
 * name and guid. Each method hands a prepared text to another app through an intent, copies the
 * link, or delegates to a Facebook InvitePlugin whose invite count is passed back to the listener.
 * The close icon removes the button and records that choice in the user's properties.
 */
package com.peldelix.sdk.UI.components;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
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
import com.peldelix.sdk.observers.OperationObserver;
import com.peldelix.sdk.operation.OperationBase;
import com.peldelix.sdk.operation.OperationHandler;
import com.peldelix.sdk.operations.CheckGameInfo;
import com.peldelix.sdk.operations.SetUserProperties;
import com.peldelix.sdk.plugins.InvitePlugin;
import com.peldelix.sdk.plugins.Plugin;
import com.peldelix.sdk.plugins.PluginManager;
import com.peldelix.sdk.resources.GameBasic;
import com.peldelix.sdk.strings.Localisation;
import com.peldelix.sdk.strings.Strings;
import com.peldelix.sdk.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * "Invite friends": tells the game's InviteFriendsListener and offers the ways
 * to invite: a message, WhatsApp, email, the link, Android's share sheet, and
 * Facebook through the registered InvitePlugin, which reports how many friends
 * were invited.
 */
public class InviteButton extends LinearLayout implements View.OnClickListener {

	/** Where the button is shown, sent with the analytics event. */
	public enum Source {
		Leaderboard
	}

	/**
	 * May stay null; onClick then sends the event without a source name.
	 */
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
		// Hidden until setRemovable(true) is called.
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
		// Only 2 selects the bar colours; any other value, including the constructor's 1, gets the
		// normal button colours.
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
			// org.json drops a key whose value is null, so a missing source means the properties
			// carry no source key at all.
			properties.put("source", source == null ? null : source.name());
		} catch (JSONException e) {
			Log.e("InviteButton", e.getMessage(), e);
		}
		AnalyticsProvider.getInstance().track("invite_friends", properties);

		// The listener is told before the game check, so it hears of every tap even when no dialog
		// follows.
		Peldelix.InviteFriendsListener listener = Peldelix.getInstance().getInviteFriendsListener();
		if (listener != null) {
			listener.onInviteFriendsIntent();
		}
		// The dialog needs the game's display name and guid, so it waits for this request. On
		// failure nothing is offered and only a warning is logged.
		CheckGameInfo checkGameInfo = new CheckGameInfo();
		checkGameInfo.setObserver(new OperationObserver(true) {
			@Override
			protected void onSuccess(OperationBase operation) {
				GameBasic game = ((CheckGameInfo) operation).game;
				offerChoices(game.getDisplayName(), game.getGuid());
			}

			@Override
			protected void onFailure(OperationBase operation) {
				Log.w("InviteButton", "No game to invite to");
			}
		});
		OperationHandler.getInstance().sendOperation(checkGameInfo);
	}

	/**
	 * Offers the ways to invite friends to the game; each hands the invitation
	 * to the app that sends it, Facebook to the game's facebook InvitePlugin.
	 */
	private void offerChoices(String gameName, String gameGuid) {
		final Strings strings = Localisation.getStrings();
		// Both texts replace the [APP_NAME] and [APP_GUID] placeholders; for a game named Tanks,
		// [APP_NAME] becomes Tanks.
		final String invitation = strings.InviteByMessageMessage.replace("[APP_NAME]", gameName).replace("[APP_GUID]", gameGuid);
		final String subject = strings.InviteByEmailSubject.replace("[APP_NAME]", gameName).replace("[APP_GUID]", gameGuid);
		final InvitePlugin facebook = PluginManager.getInstance().findPluginForProvider(Plugin.PROVIDER_FACEBOOK, InvitePlugin.class);
		final List<String> choices = new ArrayList<String>();
		// Facebook is offered, and listed first, only when a plugin registered for that provider
		// implements InvitePlugin.
		if (facebook != null) {
			choices.add(strings.InviteByFacebook);
		}
		choices.addAll(Arrays.asList(strings.InviteByMessage, strings.InviteByWhatsapp, strings.InviteByEmail, strings.CopyLink,
				strings.InviteOther));
		new AlertDialog.Builder(getContext()).setTitle(strings.InviteFriends)
				.setItems(choices.toArray(new String[choices.size()]), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The tapped index is mapped back to its label, and the branch is chosen
						// by comparing text, so the order of choices does not matter. Any label
						// not matched earlier, in practice the last entry, opens the system
						// chooser.
						String choice = choices.get(which);
						if (choice.equals(strings.InviteByFacebook)) {
							inviteWith(facebook);
						} else if (choice.equals(strings.InviteByMessage)) {
							send(new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:")).putExtra("sms_body", invitation));
						} else if (choice.equals(strings.InviteByWhatsapp)) {
							// setPackage limits the share to WhatsApp; if that app is not
							// installed, send catches the resulting ActivityNotFoundException.
							send(new Intent(Intent.ACTION_SEND).setType("text/plain").setPackage("com.whatsapp")
									.putExtra(Intent.EXTRA_TEXT, invitation));
						} else if (choice.equals(strings.InviteByEmail)) {
							send(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")).putExtra(Intent.EXTRA_SUBJECT, subject)
									.putExtra(Intent.EXTRA_TEXT, invitation));
						} else if (choice.equals(strings.CopyLink)) {
							ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
							// Only the part from the last "http" to the end of the invitation is
							// copied, so a message ending in a URL puts just that URL on the
							// clipboard.
							clipboard.setPrimaryClip(ClipData.newPlainText(strings.CopyLink, invitation.substring(invitation.lastIndexOf("http"))));
						} else {
							send(Intent.createChooser(new Intent(Intent.ACTION_SEND).setType("text/plain")
									.putExtra(Intent.EXTRA_SUBJECT, subject).putExtra(Intent.EXTRA_TEXT, invitation), strings.InviteFriends));
						}
					}
				}).show();
	}

	/**
	 * Every intent goes through here, so a missing handler app is logged instead of crashing the
	 * tap.
	 */
	private void send(Intent intent) {
		try {
			getContext().startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Log.w("InviteButton", "No app sends " + intent);
		}
	}

	private void inviteWith(InvitePlugin plugin) {
		// The listener is read when the invite starts and reused in onComplete. A cancel is
		// ignored and an error is only logged.
		final Peldelix.InviteFriendsListener listener = Peldelix.getInstance().getInviteFriendsListener();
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
	}

	/**
	 * Hides and detaches the button. Then, if the session has a user, it sets invite_button_hidden
	 * in that user's properties and sends them with SetUserProperties; with no user the choice is
	 * not saved.
	 */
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
