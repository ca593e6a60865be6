/*
 * Builds the social bar's root list: a log-in header or a user box, depending on the session,
 * followed by a fixed set of rows. Clicking a row builds a new ContentView for its id through
 * createView, fires MENU_ROW_SELECTED and gives the view to the social bar; the app wall row first
 * asks the AppWallProvider for ads. A UserSession observer reruns updateUser on the main handler,
 * which switches the header, the user box and the notifications and chat rows and loads the
 * avatar.
 */
package com.peldelix.sdk.UI.content;

import android.annotation.SuppressLint;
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
import com.peldelix.sdk.UI.ContentView;
import com.peldelix.sdk.UI.LegacyLayer;
import com.peldelix.sdk.UI.components.AvatarView;
import com.peldelix.sdk.UI.components.LoginHeader;
import com.peldelix.sdk.UI.components.MenuRow;
import com.peldelix.sdk.UserSession;
import com.peldelix.sdk.ads.Ad;
import com.peldelix.sdk.ads.AdProviderFactory;
import com.peldelix.sdk.ads.AdsCreatedListener;
import com.peldelix.sdk.ads.AppWallAd;
import com.peldelix.sdk.ads.AppWallProvider;
import com.peldelix.sdk.events.Bus;
import com.peldelix.sdk.events.Event;
import com.peldelix.sdk.observers.OperationObserver;
import com.peldelix.sdk.operation.OperationBase;
import com.peldelix.sdk.operations.GetImage;
import com.peldelix.sdk.resources.Entity;
import com.peldelix.sdk.strings.Localisation;
import com.peldelix.sdk.strings.Strings;

import java.util.ArrayList;
import java.util.List;

/**
 * The social bar's root: the user box, or the log-in header while logged out,
 * and a row for each screen. A row fires MENU_ROW_SELECTED with its id.
 */
@SuppressLint("ViewConstructor")
public class Menu extends ContentView {

	/**
	 * These ids are the payload of MENU_ROW_SELECTED. The user box sends 7 for the profile, a
	 * value that has no constant here.
	 */
	public static final int ROW_ACTIVITY = 1;
	public static final int ROW_NOTIFICATIONS = 2;
	public static final int ROW_CHAT = 3;
	public static final int ROW_LEADERBOARDS = 4;
	public static final int ROW_ACHIEVEMENTS = 5;
	public static final int ROW_APP_WALL = 6;
	public static final int ROW_SETTINGS = 8;

	private LoginHeader loginHeader;
	private LinearLayout userBox;
	private AvatarView avatar;
	private TextView userName;
	private MenuRow notificationsRow;
	private MenuRow appWallRow;
	private MenuRow chatRow;

	private final UserSession.UserSessionObserver userSessionObserver = new UserSession.UserSessionObserver() {
		@Override
		public void onUserSessionUpdated(UserSession session) {
			// Posting to the main handler makes updateUser touch views on that handler's thread,
			// whatever thread reports the session change.
			Peldelix.mainHandler.post(new Runnable() {
				@Override
				public void run() {
					updateUser();
				}
			});
		}
	};

	public Menu(Context context) {
		super(context);
		Strings strings = Localisation.getStrings();
		setTitle(strings.MenuTitle);
		setBackgroundColor(0xFF323945);

		loginHeader = new LoginHeader(context, this);
		loginHeader.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		addScrollingView(loginHeader);

		userBox = new LinearLayout(context);
		userBox.setOrientation(LinearLayout.HORIZONTAL);
		userBox.setGravity(Gravity.CENTER_VERTICAL);
		userBox.setBackgroundColor(Colors.ELEMENT_USER_BOX_BG_COLOR);
		userBox.setPadding(scale(16), scale(16), scale(16), scale(16));
		LinearLayout.LayoutParams avatarParams = new LinearLayout.LayoutParams(scale(48), scale(48));
		avatarParams.rightMargin = scale(16);
		avatar = new AvatarView(context);
		avatar.setLayoutParams(avatarParams);
		avatar.setRound(true);
		avatar.setBorderColor(Colors.ELEMENT_USER_BOX_AVATAR_BORDER_COLOR);
		avatar.setBorderSize(scale(Colors.ELEMENT_USER_BOX_AVATAR_BORDER_WIDTH));
		userBox.addView(avatar);
		userName = new TextView(context);
		userName.setTextColor(Colors.TXT_USER_BOX_TITLE_FONT_COLOR);
		userName.setTextSize(Colors.TXT_USER_BOX_TITLE_FONT_SIZE);
		userName.setTypeface(Typeface.DEFAULT_BOLD);
		userBox.addView(userName);
		userBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Entity user = UserSession.getInstance().getUser();
				// The profile opens only when a user exists and the game's onOpenProfileIntent
				// returns true for that guid.
				if (user != null && Peldelix.getInstance().onOpenProfileIntent(user.getEntityBasic().getGuid())) {
					open(7, new UserProfile(getContext(), user));
				}
			}
		});
		addScrollingView(userBox);

		addRow(ROW_ACTIVITY, "menu_activity", strings.ActivityTitle);
		notificationsRow = addRow(ROW_NOTIFICATIONS, "menu_notifications", strings.NotificationTitle);
		chatRow = addRow(ROW_CHAT, "menu_chat", strings.ChatListTitle);
		addRow(ROW_LEADERBOARDS, "menu_leaderboards", strings.LeaderboardsListTitle);
		addRow(ROW_ACHIEVEMENTS, "menu_achievements", strings.AchievementsTitle);
		appWallRow = addRow(ROW_APP_WALL, "menu_appwall", strings.AppWallTitle);
		// The app wall row starts hidden; onVisibilityChanged shows it once a provider exists.
		appWallRow.setVisibility(GONE);
		addRow(ROW_SETTINGS, "menu_settings", strings.SettingsTitle);

		UserSession.getInstance().addUserSessionObserver(userSessionObserver);
		updateUser();
	}

	/**
	 * Each call appends its row to the scroll area, so the order of the addRow calls is the order
	 * of the menu. The returned row is kept only where its visibility changes later.
	 */
	private MenuRow addRow(final int id, String icon, String title) {
		MenuRow row = new MenuRow(getContext());
		row.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, scale(48)));
		((TextView) row.findViewById(MenuRow.TITLE_ID)).setText(title);
		((ImageView) row.findViewById(MenuRow.ICON_ID)).setImageBitmap(Resources.getBitmap(icon));
		row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (id == ROW_APP_WALL) {
					openAppWall();
				} else {
					// A new view is built on every click; nothing is reused between openings.
					open(id, createView(id));
				}
			}
		});
		addScrollingView(row);
		return row;
	}

	private ContentView createView(int id) {
		switch (id) {
			case ROW_ACTIVITY:
				return new ActivityFeed(getContext());
			case ROW_NOTIFICATIONS:
				return new Notifications(getContext());
			case ROW_CHAT:
				return new ChatList(getContext());
			case ROW_LEADERBOARDS:
				return new Leaderboards(getContext());
			case ROW_ACHIEVEMENTS:
				return new Achievements(getContext());
			// The default case covers ROW_SETTINGS and any other id; ROW_APP_WALL never reaches
			// here because the click handler sends it to openAppWall.
			default:
				return new Settings(getContext());
		}
	}

	private void openAppWall() {
		AppWallProvider provider = AdProviderFactory.getInstance().getAppWallProvider();
		// Without a provider the click does nothing, not even a loading indicator.
		if (provider == null) {
			return;
		}
		setLoading(true);
		provider.createAppWall(getContext(), new AdsCreatedListener() {
			@Override
			public void onAdsCreated(List<Ad> ads) {
				setLoading(false);
				// Each ad is cast to AppWallAd. A null list gives an empty wall instead of an
				// error.
				List<AppWallAd> appWallAds = new ArrayList<AppWallAd>();
				if (ads != null) {
					for (Ad ad : ads) {
						appWallAds.add((AppWallAd) ad);
					}
				}
				open(ROW_APP_WALL, new AppWall(getContext(), appWallAds));
			}
		});
	}

	/** The app wall's row shows while the game has ads. */
	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		// appWallRow is null until the constructor has added it, so earlier calls skip this. The
		// provider is checked again each time the menu becomes visible.
		if (appWallRow != null && visibility == VISIBLE) {
			appWallRow.setVisibility(AdProviderFactory.getInstance().getAppWallProvider() != null ? VISIBLE : GONE);
		}
	}

	private void open(int id, ContentView contentView) {
		// The event fires before the view is handed over, so listeners hear of the selection
		// before the social bar changes.
		Bus.getInstance().fireEvent(Event.Type.MENU_ROW_SELECTED, id);
		LegacyLayer.getInstance().socialBar.showContentView(contentView);
	}

	private void updateUser() {
		Entity user = UserSession.getInstance().getUser();
		// Both conditions are needed: if the state is verified but the user is null, the log-in
		// header still shows.
		boolean verified = UserSession.getInstance().getState() == UserSession.State.verified && user != null;
		loginHeader.setVisibility(verified ? GONE : VISIBLE);
		userBox.setVisibility(verified ? VISIBLE : GONE);
		notificationsRow.setVisibility(verified ? VISIBLE : GONE);
		chatRow.setVisibility(verified ? VISIBLE : GONE);
		if (verified) {
			userName.setText(user.getEntityBasic().getDisplayName());
			// The avatar is requested at the same 48-unit size as its layout.
			GetImage getImage = new GetImage(user.getEntityBasic().getAvatar(), scale(48), scale(48));
			getImage.setObserver(new OperationObserver(true) {
				@Override
				protected void onSuccess(OperationBase operation) {
					avatar.setBitmap(((GetImage) operation).bitmap);
				}

				@Override
				protected void onFailure(OperationBase operation) {
				}
			});
			operationHandler.sendOperation(getImage);
			// The notification count is refreshed only for a verified user, the same case in which
			// the notifications row shows.
			Peldelix.getInstance().refreshNotificationsCount();
		}
	}
}
