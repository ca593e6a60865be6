/*
 * Times the span between a start event type and a stop event type from the Bus. Each completed
 * span is tracked under analyticsEventName with its duration in whole seconds, and
 * analyticsPropertyName is incremented, both through the AnalyticsProvider singleton. A successful
 * stop resets the timer so the next start event begins a new span; a start while already running
 * is ignored.
 */
package com.peldelix.sdk.analytics;

import com.peldelix.sdk.events.Event;
import com.peldelix.sdk.observers.EventObserver;

import org.json.JSONException;
import org.json.JSONObject;

public class IntervalEventObserver extends EventObserver
{
	private Event.Type eventTypeOnStart;
	private Event.Type eventTypeOnStop;
	protected IntervalEvent intervalEvent = new IntervalEvent();
	private static final String INTERVAL_PROPERTY_NAME = "duration";

	public IntervalEventObserver(Event.Type eventTypeOnStart, Event.Type eventTypeOnStop, final String analyticsEventName, final String analyticsPropertyName)
	{
		super(false);
		this.eventTypeOnStart = eventTypeOnStart;
		this.eventTypeOnStop = eventTypeOnStop;

		intervalEvent.setOnIntervalEventListener(new IntervalEvent.OnIntervalEventListener()
		{
			@Override
			public void onIntervalEventStarted()
			{
				;
			}

			@Override
			public void onIntervalEventStopped()
			{
				try
				{
					JSONObject properties = new JSONObject();
					// Integer division truncates, so 2999 ms is reported as 2. This runs inside
					// stop(), before onReceive resets the timer, so the timestamps are still set.
					properties.put(INTERVAL_PROPERTY_NAME, intervalEvent.getInterval() / 1000);
					AnalyticsProvider.getInstance().track(analyticsEventName, properties);
					AnalyticsProvider.getInstance().increment(analyticsPropertyName);
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
		});

	}

	@Override
	public void onReceive(Event.Type type, Object details)
	{
		// Start, stop and reset from this observer run under the timer's lock, one event at a
		// time.
		synchronized (intervalEvent)
		{
			// If both types are the same, only this branch runs.
			if (type == eventTypeOnStart)
			{
				intervalEvent.start();
			}
			else if (type == eventTypeOnStop)
			{
				if (intervalEvent.stop())
				{
					intervalEvent.reset();
				}
			}
		}
	}
}
