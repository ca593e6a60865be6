/*
 * Measures one span of wall-clock time in milliseconds and notifies an optional listener when it
 * starts or stops. start works only from NeverStarted and stop only from Started, so after a stop
 * the timer must be reset before it can start again; each returns whether it acted.
 */
package com.peldelix.sdk.analytics;

class IntervalEvent
{
	protected interface OnIntervalEventListener {
		public void onIntervalEventStarted();
		public void onIntervalEventStopped();
	}
	enum IntervalEventState {
		NeverStarted,
		Stopped,
		Started
	}

	/**
	 * Returned by getInterval instead of a duration; a zero timestamp marks the missing step.
	 */
	public static final long ERROR_NEVER_STARTED = -1;
	public static final long ERROR_NEVER_STOPPED = -2;

	protected long startTimeMillis;
	protected long stopTimeMillis;
	protected IntervalEventState state;
	protected OnIntervalEventListener onIntervalEventListener;
	/**
	 * Not read here; reset clears it and the owner sets it to remember a stop caused by a pause.
	 */
	protected boolean shouldRestart;

	public IntervalEvent()
	{
		reset();
	}

	public void setOnIntervalEventListener(OnIntervalEventListener onIntervalEventListener)
	{
		this.onIntervalEventListener = onIntervalEventListener;
	}

	public void reset()
	{
		startTimeMillis = 0;
		stopTimeMillis = 0;
		shouldRestart = false;
		state = IntervalEventState.NeverStarted;
	}

	public boolean start()
	{
		boolean canStart = state == IntervalEventState.NeverStarted;
		if (canStart)
		{
			startTimeMillis = System.currentTimeMillis();
			state = IntervalEventState.Started;
			if (onIntervalEventListener != null) {
				onIntervalEventListener.onIntervalEventStarted();
			}
		}
		return canStart;
	}

	public boolean stop()
	{
		boolean canStop = state == IntervalEventState.Started;
		if (canStop)
		{
			stopTimeMillis = System.currentTimeMillis();
			state = IntervalEventState.Stopped;

			if (onIntervalEventListener != null) {
				onIntervalEventListener.onIntervalEventStopped();
			}
		}
		return canStop;
	}

	public long getInterval()
	{
		// Example: started at 1000 and stopped at 4500 gives 3500; started at 1000 with no stop
		// gives -2.
		return startTimeMillis == 0 ? ERROR_NEVER_STARTED
				: stopTimeMillis == 0 ? ERROR_NEVER_STOPPED
				: stopTimeMillis - startTimeMillis;
	}

}
