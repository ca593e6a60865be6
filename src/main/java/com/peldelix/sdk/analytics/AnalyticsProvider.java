/*
 * Holds one process-wide AnalyticsProvider that forwards track, increment and getDistinctId to an
 * Analytics delegate, MixpanelAnalytics unless another is injected. The getInstance call that
 * creates the instance fixes the delegate; later calls return it and ignore their arguments. On
 * construction it subscribes to the event Bus: activity pause and resume pause and restart running
 * interval timers, menu row selections become menu_row_selected events, and two
 * IntervalEventObservers time social bar sessions and app sessions.
 */
package com.peldelix.sdk.analytics;

import android.content.Context;

import com.peldelix.sdk.analytics.mixpanel.MixpanelAnalytics;
import com.peldelix.sdk.events.Bus;
import com.peldelix.sdk.events.Event;
import com.peldelix.sdk.observers.EventObserver;
import com.peldelix.sdk.operation.OperationHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AnalyticsProvider implements Analytics
{
	public enum Sdk
	{
		Native,
		Air,
		Unity,
	}

	public static Sdk sdk = Sdk.Native;
	/**
	 * Assigned only while null and never cleared in this class.
	 */
	protected static AnalyticsProvider ourInstance = null;
	protected Analytics analytics;
	private EventObserver activityEventObserver;
	private EventObserver menuEventObserver;
	/**
	 * Filled in the constructor; the activity observer walks it on every pause and resume.
	 */
	private List<IntervalEventObserver> intervalEventObservers = new ArrayList<>(0);

	public static AnalyticsProvider getInstance(Context applicationContext)
	{
		if (ourInstance == null)
		{
			ourInstance = new AnalyticsProvider(applicationContext);
		}
		return ourInstance;
	}

	/**
	 * Without an instance, builds one from the OperationHandler's application context, or returns
	 * null if there is no OperationHandler yet.
	 */
	public static AnalyticsProvider getInstance()
	{
		if (ourInstance == null)
		{
			OperationHandler operationHandler = OperationHandler.getInstance();
			return operationHandler == null ? null : getInstance(operationHandler.getApplicationContext());
		}
		return ourInstance;
	}

	/**
	 * Lets a caller supply its own delegate, which takes effect only if no instance exists yet.
	 */
	protected static AnalyticsProvider getInstance(Context applicationContext, Analytics analyticsInstance)
	{
		if (ourInstance == null)
		{
			ourInstance = new AnalyticsProvider(applicationContext, analyticsInstance);
		}
		return ourInstance;
	}

	protected AnalyticsProvider(Context applicationContext, Analytics analyticsInstance)
	{
		analytics = analyticsInstance;

		// Foreground/Background events
		activityEventObserver = new EventObserver(false)
		{
			// On pause every timer is stopped and shouldRestart records whether it was running; on
			// resume only those are reset and started again. A stop here reports the elapsed time
			// through the observer's listener, so a pause during an open social bar ends one
			// tracked session and the resume begins another.
			@Override
			public void onReceive(Event.Type type, Object details)
			{
				switch (type)
				{
					case ACTIVITY_ON_RESUME:
						for (IntervalEventObserver intervalEventObserver : intervalEventObservers) {
							if (intervalEventObserver.intervalEvent.shouldRestart)
							{
								intervalEventObserver.intervalEvent.reset();
								intervalEventObserver.intervalEvent.start();
							}
						}
						break;
					case ACTIVITY_ON_PAUSE:
						for (IntervalEventObserver intervalEventObserver : intervalEventObservers)
						{
							intervalEventObserver.intervalEvent.shouldRestart = intervalEventObserver.intervalEvent.stop();
						}
						break;
					default:
						// Other event types are ignored.
						return;
				}
			}
		};

		// Menu Row selected
		menuEventObserver = new EventObserver(false)
		{
			// If adding row_id fails, the event is still tracked without it.
			@Override
			public void onReceive(Event.Type type, Object details)
			{
				JSONObject properties = new JSONObject();
				try
				{
					properties.put("row_id", details);
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
				track("menu_row_selected", properties);
			}
		};

		// subscribe to events
		Event.Type[] activityTypes = {
				Event.Type.ACTIVITY_ON_PAUSE,
				Event.Type.ACTIVITY_ON_RESUME
		};
		Bus.getInstance().addObserverFor(activityTypes, activityEventObserver);
		Bus.getInstance().addObserverFor(Event.Type.MENU_ROW_SELECTED, menuEventObserver);

		addIntervalEventObserver(Event.Type.SOCIAL_BAR_OPEN,
				Event.Type.SOCIAL_BAR_CLOSE,
				"social_bar_session",
				"social_bar_session_count");

		// App sessions run from resume to pause; each completed one is tracked as app_session and
		// increments app_session_count.
		addIntervalEventObserver(Event.Type.ACTIVITY_ON_RESUME,
				Event.Type.ACTIVITY_ON_PAUSE,
				"app_session",
				"app_session_count");
	}
	
	protected AnalyticsProvider(Context applicationContext)
	{
		this(applicationContext, new MixpanelAnalytics(applicationContext));
	}

	/**
	 * Index 0 starts the timer and index 1 stops it; the observer is registered on the Bus for
	 * both types and also kept in the list for pause and resume handling.
	 */
	private void addIntervalEventObserver(Event.Type eventTypeOnStart, Event.Type eventTypeOnStop, String analyticsEventName, String analyticsPropertyName)
	{
		Event.Type[] types = new Event.Type[] {
				eventTypeOnStart,
				eventTypeOnStop
		};
		IntervalEventObserver intervalEventObserver = new IntervalEventObserver(
				types[0], types[1], analyticsEventName, analyticsPropertyName);
		intervalEventObservers.add(intervalEventObserver);
		Bus.getInstance().addObserverFor(types, intervalEventObserver);
	}

	/**
	 * This and the three methods below pass straight through to the delegate.
	 */
	@Override
	public void track(String eventName, JSONObject properties)
	{
		analytics.track(eventName, properties);
	}

	@Override
	public void track(String eventName, String properties)
	{
		analytics.track(eventName, properties);
	}

	@Override
	public void increment(String propertyName)
	{
		analytics.increment(propertyName);
	}

	@Override
	public String getDistinctId()
	{
		return analytics.getDistinctId();
	}
}
