/*
 * Shows a scrolling list of achievements fetched with a GetAchievements operation. Each row is
 * marked locked unless the current user's progress reports it as unlocked. The constructor builds
 * a login header and a spinner, runs a first refresh, and registers a session observer. That
 * observer refreshes again when the session becomes verified or unidentified, and shows the
 * loading state while it is verifying or cleaning. refresh() clears the scrolling area and shows
 * the spinner, then swaps it for rows on success or for nothing on failure. The observer is
 * unregistered when the layer disposes.
 */
package com.peldelix.sdk.UI.content;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.peldelix.sdk.Peldelix;
import com.peldelix.sdk.UI.ContentView;
import com.peldelix.sdk.UI.Layer;
import com.peldelix.sdk.UI.components.LoginHeader;
import com.peldelix.sdk.UserSession;
import com.peldelix.sdk.observers.OperationObserver;
import com.peldelix.sdk.operation.OperationBase;
import com.peldelix.sdk.operations.GetAchievements;
import com.peldelix.sdk.resource.ResourceFactory;
import com.peldelix.sdk.resources.Achievement;
import com.peldelix.sdk.resources.AchievementBasic;
import com.peldelix.sdk.resources.AchievementProgress;
import com.peldelix.sdk.strings.Localisation;

/**
 * achievement list
 */
@SuppressLint("ViewConstructor")
public class Achievements extends ContentView implements Layer.OnDisposeListener {
	/**
	 * Shown only while UserSession has no user; refresh() sets its visibility on every run.
	 */
	private LoginHeader login;
	/**
	 * One spinner instance is reused across refreshes: removeAllViews detaches it and refresh()
	 * adds it again.
	 */
	private ProgressBar loading;
	/**
	 * Kept in a field so onDispose can remove exactly the instance that was registered.
	 */
	private UserSession.UserSessionObserver userSessionObserver;

	public Achievements(Context context) {
		super(context);
		setTitle(Localisation.getStrings().AchievementsTitle);
		
		// header that asks for a login
		login = new LoginHeader(getContext());
		login.setVisibility(GONE); // hidden by default
		addStaticView(login);
		
		// loading cursor
		LinearLayout.LayoutParams loadingLayout = new LinearLayout.LayoutParams(scale(48), scale(48));
		loadingLayout.gravity = Gravity.CENTER;
		loading = new ProgressBar(getContext());
		loading.setLayoutParams(loadingLayout);
		loading.setIndeterminate(true);
		
		// Only verified and unidentified end a session change and trigger a reload; every other
		// state is ignored.
		userSessionObserver = new UserSession.UserSessionObserver() {
			@Override
			public void onUserSessionUpdated(UserSession session) {
				switch (session.getState()) {
					case verified:
					case unidentified:
						// refresh() only posts its work, so the setLoading(false) below takes
						// effect before the request is even sent.
						refresh();
						setLoading(false);
						break;
					case verifying:
					case cleaning:
						setLoading(true);
						break;
					default:
						break;
				}
			}
		};
		
		// show some achievements
		refresh();
		
		// add listener for login/logout
		UserSession.getInstance().addUserSessionObserver(userSessionObserver);
		
		// remove listener on dispose
		Peldelix.getLayer().addOnDisposeListener(this);
	}
	
	@Override
	public void onDispose() {
		// Removes the observer added in the constructor, so later session changes no longer
		// refresh this disposed view.
		UserSession.getInstance().removeUserSessionObserver(userSessionObserver);
	}
	
	/**
	 * refresh the achievements
	 */
	private void refresh() {
		// refresh overview
		post(new Runnable() {
			@Override
			public void run() {
				// A null user means a guest, who sees the login prompt above the list.
				login.setVisibility(UserSession.getInstance().getUser() == null ? VISIBLE : GONE);

				// show the loading spinner
				scrollingContent.removeAllViews();
				addScrollingView(loading);
				
				// request all achievements from Peldelix, with the information that we have achieved
				GetAchievements achievements = new GetAchievements();
				achievements.setObserver(new OperationObserver(true) {
					@Override
					protected void onSuccess(OperationBase operation) {
						// remove the loading spinner
						scrollingContent.removeAllViews();
						
						// iterate the achievement from the response
						GetAchievements response = (GetAchievements)operation;
						ResourceFactory<Achievement> achievements = response.achievements;
						for (int i = 0, length = achievements.size(); i < length; i++) {
							// retrieve the achievement
							Achievement resource = achievements.get(i);
							AchievementBasic basic = resource.getBasic();
							AchievementProgress progress = resource.getMyProgress();
							
							// prepare the view for this achievement
							com.peldelix.sdk.UI.components.Achievement achievement = new com.peldelix.sdk.UI.components.Achievement(getContext());
							// Alternating backgrounds: rows 0, 2, 4… get the tinted color and rows
							// 1, 3, 5… get white.
							achievement.setBackgroundColor(i % 2 == 0 ? 0xffeaedf1 : 0xffffffff);
							achievement.setName(basic.getName());
							achievement.setDescription(basic.getDescription());
							achievement.setBadge(basic.getUrlBadge());
							// A missing progress record counts as locked, so a row shows unlocked
							// only when progress exists and isUnlocked() is true.
							achievement.setLocked(progress == null || !progress.isUnlocked());
							addScrollingView(achievement);
						}
					}
					
					@Override
					protected void onFailure(OperationBase operation) {
						// remove the loading spinner
						scrollingContent.removeAllViews();
					}
				});
				operationHandler.sendOperation(achievements);
			}
		});
	}
}
