package com.peldelix.sdk.events;

/**
 * Events sent through the {@link Bus}.
 */
public class Event {

	public enum Type {
		ACTIVITY_ON_PAUSE,
		ACTIVITY_ON_RESUME,
		MENU_ROW_SELECTED,
		SOCIAL_BAR_OPEN,
		SOCIAL_BAR_CLOSE,
		LOAD_MORE_COMMENTS,
		REFRESH_ACTIVITIES
	}
}
