/*
 * Supplies PagedList with discussion pages of ten from GetDiscussions and shows them through
 * ActivitiesAdapter beneath a row holding ActivityInput. A REFRESH_ACTIVITIES event on the bus
 * runs onLoadNewer. The bus observer is registered in the constructor and removed in onDestroy.
 */
package com.peldelix.sdk.UI.content;

import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.LinearLayout;

import com.peldelix.sdk.UI.components.ActivityInput;
import com.peldelix.sdk.events.Bus;
import com.peldelix.sdk.events.Event;
import com.peldelix.sdk.observers.EventObserver;
import com.peldelix.sdk.operation.Operation;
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
public class ActivityFeed extends PagedList<Entity> {

	private static final int PAGE = 10;

	private final EventObserver refreshObserver = new EventObserver(true) {
		@Override
		public void onReceive(Event.Type type, Object details) {
			onLoadNewer();
		}
	};

	public ActivityFeed(Context context) {
		super(context, Entity.class, PAGE);
		setTitle(Localisation.getStrings().ActivityTitle);

		LinearLayout inputRow = new LinearLayout(context);
		inputRow.addView(new ActivityInput(context, this));
		addStaticView(inputRow);

		Bus.getInstance().addObserverFor(Event.Type.REFRESH_ACTIVITIES, refreshObserver);
		// The two placeholder strings are what the list shows when it has no items.
		showList(new ActivitiesAdapter(this, items), Localisation.getStrings().ActivityAllNoActivitiesPlaceholderTitle,
				Localisation.getStrings().ActivityAllNoActivitiesPlaceholderMessage);
	}

	@Override
	protected Operation getPage(String anchor, boolean newer, int page) {
		// The anchor, direction and page size go unchanged into GetDiscussions; pageOf casts the
		// finished operation back to GetDiscussions, so these two methods must keep using the same
		// operation type.
		return new GetDiscussions(anchor, newer, page);
	}

	@Override
	protected ResourceFactory<Entity> pageOf(OperationBase operation) {
		return ((GetDiscussions) operation).activities;
	}

	@Override
	protected String guidOf(Entity activity) {
		// Items are identified by the activity guid from getActivityBasic, not by the entity guid.
		return activity.getActivityBasic().getGuid();
	}

	@Override
	public void onDestroy() {
		Bus.getInstance().removeObserver(refreshObserver);
	}
}
