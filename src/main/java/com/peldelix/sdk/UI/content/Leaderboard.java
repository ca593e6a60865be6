/*
 * Shows one leaderboard's scores in a scrolling list, with a World/Following toggle, for the board
 * named by a dev id string. Picking a segment sets the request suffix and calls refresh, which
 * rebuilds the list on the UI thread and sends a GetLeaderboard. Only the reply to the request
 * held in currentRequest is drawn. If the Following list comes back empty, a second request for
 * "/others" fills the list with suggested players. A user-session observer is registered in the
 * constructor and removed when the layer disposes; it refreshes the list or shows the spinner as
 * the session state changes.
 */
package com.peldelix.sdk.UI.content;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.peldelix.sdk.Peldelix;
import com.peldelix.sdk.Session;
import com.peldelix.sdk.UI.ContentView;
import com.peldelix.sdk.UI.Layer;
import com.peldelix.sdk.UI.components.InviteButton;
import com.peldelix.sdk.UI.components.LoginHeader;
import com.peldelix.sdk.UI.components.MyScore;
import com.peldelix.sdk.UI.components.SegmentedControl;
import com.peldelix.sdk.UI.notification.NotificationManager;
import com.peldelix.sdk.UI.notifications.ErrorNotification;
import com.peldelix.sdk.UserSession;
import com.peldelix.sdk.Utilities;
import com.peldelix.sdk.observers.OperationObserver;
import com.peldelix.sdk.operation.OperationBase;
import com.peldelix.sdk.operations.GetLeaderboard;
import com.peldelix.sdk.resource.ResourceFactory;
import com.peldelix.sdk.resources.Entity;
import com.peldelix.sdk.resources.EntityBasic;
import com.peldelix.sdk.resources.LeaderboardBasic;
import com.peldelix.sdk.resources.Score;
import com.peldelix.sdk.strings.Localisation;

@SuppressLint("ViewConstructor")
public class Leaderboard extends ContentView implements Layer.OnDisposeListener
{
	/**
	 * Ids for the two segments, given to addButton and matched in onActivated and refresh.
	 */
	private static final int BUTTON_WORLD = 1;
	private static final int BUTTON_FOLLOWING = 2;

	public String devIdString;
	/**
	 * Path sent with each request: devIdString alone for World, or with "/following" or "/others"
	 * appended. The posted refresh calls endsWith on it, so it must be set before that runnable
	 * runs.
	 */
	private String suffix;

	private SegmentedControl segmentedControl;
	private InviteButton inviteButton;
	private MyScore myScore;
	private ProgressBar loading;
	private LinearLayout login;
	/**
	 * Only the first successful reply sets the title, so later refreshes do not reset it.
	 */
	private boolean titleSet = false;
	/** The newest leaderboard request; the answers to older ones are dropped. */
	private GetLeaderboard currentRequest;
	private UserSession.UserSessionObserver userSessionObserver;

	public Leaderboard(Context context, String devIdString)
	{
		super(context);
		this.devIdString = devIdString;

		login = new LoginHeader(getContext());
		login.setVisibility(GONE);
		login.setGravity(Gravity.CENTER);
		addStaticView(login);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, scale(48));

		inviteButton = new InviteButton(context);
		inviteButton.setLayoutParams(params);
		inviteButton.setSource(InviteButton.Source.Leaderboard);
		inviteButton.setStyle(2);
		inviteButton.setRemovable(true);
		addScrollingView(inviteButton);

		myScore = new MyScore(getContext());
		myScore.setVisibility(GONE);
		RelativeLayout.LayoutParams myScoreParams = new RelativeLayout.LayoutParams
		(
			RelativeLayout.LayoutParams.MATCH_PARENT,
			scale(64)
		);
		// The negative top margin is slightly larger than the row's own height of 64, so the score
		// row is drawn over the view above it.
		myScoreParams.setMargins(0, -scale(66), 0, 0);
		myScore.setLayoutParams(myScoreParams);
		addScrollingView(myScore);

		segmentedControl = new SegmentedControl(getContext());
		segmentedControl.addButton(BUTTON_WORLD, Localisation.getStrings().LeaderboardWorldButton);
		segmentedControl.addButton(BUTTON_FOLLOWING, Localisation.getStrings().Following);
		segmentedControl.setOnActivatedListener(new SegmentedControl.OnActivatedListener()
		{
			@Override
			public boolean onActivated(int previous, int current)
			{
				switch (current)
				{
				case BUTTON_WORLD:
					suffix = devIdString;
					break;
				case BUTTON_FOLLOWING:
					// Without a user session, Following asks for "/others" instead, so a guest
					// still gets a list.
					suffix = session.has(Session.Entity.Type.USER) ? devIdString + "/following" : devIdString + "/others";
					break;
				}

				refresh();

				return false;
			}
		});

		addScrollingView(segmentedControl);

		LinearLayout.LayoutParams loadingParams = new LinearLayout.LayoutParams(scale(48), scale(48));
		loadingParams.gravity = Gravity.CENTER;
		loading = new ProgressBar(getContext());
		loading.setLayoutParams(loadingParams);
		loading.setIndeterminate(true);

		// Selects World at the start so that suffix is set before any refresh.
		segmentedControl.activate(BUTTON_WORLD, true);

		userSessionObserver = new UserSession.UserSessionObserver()
		{
			@Override
			public void onUserSessionUpdated(UserSession userSession)
			{
				// Verified and unidentified are settled states, so the list is reloaded and the
				// spinner hidden. Verifying and cleaning show the spinner. Any other state is
				// ignored.
				switch (userSession.getState())
				{
					case verified:
					case unidentified:
						refresh();
						setLoading(false);
						break;

					case verifying:
					case cleaning:
						setLoading(true);
						break;
				}
			}
		};

		UserSession.getInstance().addUserSessionObserver(userSessionObserver);
		Peldelix.getLayer().addOnDisposeListener(this);
	}

	@Override
	public void onDispose()
	{
		UserSession.getInstance().removeUserSessionObserver(userSessionObserver);
	}

	/**
	 * Posting lets the session observer call this from any thread; the parent's setLoading then
	 * runs on the view's UI thread.
	 */
	@Override
	public void setLoading(final boolean loading)
	{
		post(new Runnable()
		{
			@Override
			public void run()
			{
				Leaderboard.super.setLoading(loading);
			}
		});
	}

	/**
	 * Everything is posted, so suffix is read when the runnable runs, not when refresh is called.
	 * Each call clears the list and starts a new request that supersedes earlier ones.
	 */
	public void refresh()
	{
		post(new Runnable()
		{
			@Override
			public void run()
			{
				// The login header is shown only on the World or "others" lists when no user
				// session exists.
				login.setVisibility(suffix.endsWith("following") || session.has(Session.Entity.Type.USER) ? GONE : VISIBLE);

				// An "/others" suffix still highlights the Following segment, because it is the
				// fallback for Following.
				if (suffix.endsWith("following") || suffix.endsWith("others"))
				{
					segmentedControl.activate(BUTTON_FOLLOWING, false);
				}
				else
				{
					segmentedControl.activate(BUTTON_WORLD, false);
				}

				// clear the list
				scrollingContent.removeAllViews();

				UserSession session = UserSession.getInstance();

				// The invite button is re-added only for a verified session whose user lacks the
				// "invite_button_hidden" property.
				if (session.getState() == UserSession.State.verified && !session.getUser().getEntityBasic().getProperties().has("invite_button_hidden"))
				{
					addScrollingView(inviteButton);
				}

				addScrollingView(myScore);
				addScrollingView(segmentedControl);
				// The spinner goes last so it sits below the toggle until a current reply removes
				// it.
				addScrollingView(loading);

				Entity user = UserSession.getInstance().getUser();
				if (user != null)
				{
					myScore.setAvatar(user.getEntityBasic().getAvatar());
					myScore.setTag(user.getEntityBasic().getDisplayName());
				}
				else
				{
					myScore.setVisibility(GONE);
				}

				// The new request is stored before it is sent, so replies to older requests fail
				// the identity check in onSuccess and are dropped.
				GetLeaderboard getLeaderboard = currentRequest = new GetLeaderboard();
				getLeaderboard.suffix = suffix;
				getLeaderboard.setObserver(new OperationObserver(true)
				{
					@Override
					public void onSuccess(OperationBase operation)
					{
						if (operation != currentRequest)
						{
							return;
						}
						scrollingContent.removeView(loading);
						scrollingContent.setGravity(Gravity.CENTER_HORIZONTAL);

						Session session = Session.getInstance();

						com.peldelix.sdk.resources.Leaderboard leaderboard = ((GetLeaderboard) operation).leaderboard;

						LeaderboardBasic leaderboardBasic = leaderboard.getLeaderboardBasic();
						Score leaderboardScore = leaderboard.getMyScore();
						ResourceFactory<Score> scores = leaderboard.getScores();
						String stringScore;

						// Reply rows follow below; the spinner is removed only after the
						// stale-reply check passes.
						if (!titleSet)
						{
							titleSet = true;
							setTitle(leaderboardBasic.getName());
						}

						if (session.has(Session.Entity.Type.USER))
						{
							if (!leaderboardScore.isNull())
							{
								// Time-format boards show the value as a duration string; other
								// boards show the raw number.
								stringScore = 	leaderboardBasic.getFormat() == LeaderboardBasic.Format.time
								? Utilities.getDurationString(leaderboardScore.getValue())
								: String.valueOf(leaderboardScore.getValue());

								myScore.setRank(leaderboardScore.getRank());
								myScore.setScore(leaderboardBasic.getUnits(), stringScore);
							}
							else
							{
								myScore.setNoScoreYet();
							}

							myScore.setVisibility(VISIBLE);
						}

						// An empty Following list is relabelled as suggested players. A second
						// request for "/others" fills it instead, and those rows carry no rank.
						if (scores.size() == 0 && suffix.endsWith("following"))
						{
							segmentedControl.setCurrentButtonTitle(Localisation.getStrings().LeaderboardSuggestedPlayers);

							// Replacing currentRequest lets this reply pass its own guard. A later
							// refresh replaces it again, and this reply is then dropped.
							GetLeaderboard getLeaderboard = currentRequest = new GetLeaderboard();
							getLeaderboard.suffix = devIdString + "/others";
							getLeaderboard.setObserver(new OperationObserver(true)
							{
								@Override
								protected void onSuccess(OperationBase operation)
								{
									if (operation != currentRequest)
									{
										return;
									}
									com.peldelix.sdk.resources.Leaderboard leaderboard = ((GetLeaderboard) operation).leaderboard;
									ResourceFactory<Score> scores = leaderboard.getScores();
									int it, length = scores.size();

									for (it = 0; it < length; it++)
									{
										Score score = scores.get(it);
										Entity user = score.getUser();
										EntityBasic entity = user.getEntityBasic();
										com.peldelix.sdk.UI.components.Score view = new com.peldelix.sdk.UI.components.Score(getContext());
										view.setEntity(user);
										view.setAvatar(user, Leaderboard.this);
										view.setTag(entity.getDisplayName());

										String stringScore = leaderboardBasic.getFormat() == LeaderboardBasic.Format.time
										? Utilities.getDurationString(score.getValue())
										: String.valueOf(score.getValue());

										view.setScore(stringScore);
										view.hideRank();
										// The rows alternate between two shades by even and odd
										// index.
										view.setBackgroundColor(it % 2 == 0 ? 0xfff7f7f7 : 0xffeeeeee);

										addScrollingView(view);
									}
								}

								@Override
								protected void onFailure(OperationBase operation)
								{
									NotificationManager.getInstance().add(new ErrorNotification("Uh oh!", "There was an error trying to communicate with the Peldelix servers"));
								}
							});

							operationHandler.sendOperation(getLeaderboard);
						}
						else
						{
							int it, length = scores.size();
							for (it = 0; it < length; it++)
							{
								final Score score = scores.get(it);
								Entity user = score.getUser();
								EntityBasic entity = user.getEntityBasic();
								com.peldelix.sdk.UI.components.Score view = new com.peldelix.sdk.UI.components.Score(getContext());
								view.setEntity(user);
								view.setRank(score.getRank());
								view.setAvatar(user, Leaderboard.this);
								view.setTag(entity.getDisplayName());

								stringScore = leaderboardBasic.getFormat() == LeaderboardBasic.Format.time
								? Utilities.getDurationString(score.getValue())
								: String.valueOf(score.getValue());

								view.setScore(stringScore);

								// The row whose user guid matches the session user is highlighted
								// with white text.
								if (session.has(Session.Entity.Type.USER) && session.get(Session.Entity.Type.USER).getGuid().equals(entity.getGuid()))
								{
									view.setBackgroundColor(0xffff7f2a);
									view.setTextColor(0xffffffff);
								}
								else
								{
									view.setBackgroundColor(it % 2 == 0 ? 0xffeaedf1 : 0xffffffff);
								}

								// On the Following list the row's follow control is hidden. On
								// World or "others" the entity is set again.
								if (suffix.endsWith("following"))
								{
									view.follow.setVisibility(GONE);
								}
								else
								{
									view.setEntity(user);
								}

								addScrollingView(view);
							}
						}
					}

					@Override
					protected void onFailure(OperationBase operation)
					{
						// Failure only posts a notification; the spinner added by refresh is not
						// removed here.
						NotificationManager.getInstance().add(new ErrorNotification("Uh oh!", "There was an error trying to communicate with the Peldelix servers"));

						// error GETing leaderboard
					}
				});

				operationHandler.sendOperation(getLeaderboard);
			}
		});
	}
}
