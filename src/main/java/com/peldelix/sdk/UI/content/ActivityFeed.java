package com.peldelix.sdk.UI.content;

import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.peldelix.sdk.UI.ContentView;
import com.peldelix.sdk.UI.components.ActivityInput;
import com.peldelix.sdk.UI.components.EmptyView;
import com.peldelix.sdk.UI.components.RefreshableListView;
import com.peldelix.sdk.events.Bus;
import com.peldelix.sdk.events.Event;
import com.peldelix.sdk.observers.EventObserver;
import com.peldelix.sdk.observers.OperationObserver;
import com.peldelix.sdk.operation.OperationBase;
import com.peldelix.sdk.operations.GetDiscussions;
import com.peldelix.sdk.resource.ResourceFactory;
import com.peldelix.sdk.resources.Entity;
import com.peldelix.sdk.strings.Localisation;

/**
 * The game's activity feed: a button to post, then the posts, newest first.
 * Pulling down loads newer posts and pulling up older ones.
 */
@SuppressLint("ViewConstructor")
public class ActivityFeed extends ContentView implements RefreshableListView.OnRefreshListener {

	private static final int PAGE = 10;

	private final ResourceFactory<Entity> activities = new ResourceFactory<Entity>(Entity.class);
	private final ActivitiesAdapter adapter;
	private final RefreshableListView list;
	private final EmptyView emptyView;
	private boolean loading;

	private final EventObserver refreshObserver = new EventObserver(true) {
		@Override
		public void onReceive(Event.Type type, Object details) {
			onLoadNewer();
		}
	};

	public ActivityFeed(Context context) {
		super(context);
		setTitle(Localisation.getStrings().ActivityTitle);

		LinearLayout inputRow = new LinearLayout(context);
		inputRow.addView(new ActivityInput(context, this));
		addStaticView(inputRow);

		FrameLayout frame = new FrameLayout(context);
		LinearLayout.LayoutParams frameParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
		frameParams.weight = 1f;
		frame.setLayoutParams(frameParams);
		addStaticView(frame);

		list = new RefreshableListView(context);
		list.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		adapter = new ActivitiesAdapter(this, activities);
		list.setAdapter(adapter);
		list.setOnRefreshListener(this);
		frame.addView(list);

		emptyView = new EmptyView(context);
		emptyView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		emptyView.setEmptyTitle(Localisation.getStrings().ActivityAllNoActivitiesPlaceholderTitle);
		emptyView.setEmptyText(Localisation.getStrings().ActivityAllNoActivitiesPlaceholderMessage);
		frame.addView(emptyView);

		Bus.getInstance().addObserverFor(Event.Type.REFRESH_ACTIVITIES, refreshObserver);
		setLoading(true);
		load(null, true);
	}

	private void load(String anchor, final boolean newer) {
		if (loading) {
			return;
		}
		loading = true;
		GetDiscussions getDiscussions = new GetDiscussions(anchor, newer, PAGE);
		getDiscussions.setObserver(new OperationObserver(true) {
			@Override
			protected void onSuccess(OperationBase operation) {
				ResourceFactory<Entity> page = ((GetDiscussions) operation).activities;
				if (newer) {
					activities.prepend(page);
				} else {
					activities.append(page);
				}
				done();
			}

			@Override
			protected void onFailure(OperationBase operation) {
				done();
			}
		});
		operationHandler.sendOperation(getDiscussions);
	}

	private void done() {
		loading = false;
		setLoading(false);
		list.requestComplete();
		adapter.notifyDataSetChanged();
		emptyView.setVisibility(activities.size() == 0 ? VISIBLE : GONE);
	}

	@Override
	public void onLoadNewer() {
		load(activities.size() == 0 ? null : activities.get(0).getActivityBasic().getGuid(), true);
	}

	@Override
	public void onLoadOlder() {
		if (activities.size() > 0) {
			load(activities.get(activities.size() - 1).getActivityBasic().getGuid(), false);
		} else {
			list.requestComplete();
		}
	}

	@Override
	public void onAutoRefreshComplete(int position) {
	}

	@Override
	public void isStart() {
	}

	@Override
	public void onDestroy() {
		Bus.getInstance().removeObserver(refreshObserver);
	}
}
