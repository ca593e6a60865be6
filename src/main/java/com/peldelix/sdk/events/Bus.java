/*
 * Keeps an ordered list of observers for each event type and delivers fired events to them.
 * Registration and removal are synchronized on the bus, while delivery runs outside the lock on a
 * copy of the list.
 */
package com.peldelix.sdk.events;

import com.peldelix.sdk.observers.EventObserver;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Delivers events to the observers registered for their type.
 */
public class Bus {

	private static final Bus instance = new Bus();

	/**
	 * A type gets a list only once an observer first registers for it.
	 */
	private final Map<Event.Type, List<EventObserver>> observers = new EnumMap<Event.Type, List<EventObserver>>(Event.Type.class);

	public static Bus getInstance() {
		return instance;
	}

	public synchronized void addObserverFor(Event.Type type, EventObserver observer) {
		List<EventObserver> list = observers.get(type);
		if (list == null) {
			observers.put(type, list = new ArrayList<EventObserver>());
		}
		// Registering the same observer twice for one type is ignored, so it hears each event
		// once.
		if (!list.contains(observer)) {
			list.add(observer);
		}
	}

	public synchronized void addObserverFor(Event.Type[] types, EventObserver observer) {
		for (Event.Type type : types) {
			addObserverFor(type, observer);
		}
	}

	public synchronized void removeObserver(EventObserver observer) {
		for (List<EventObserver> list : observers.values()) {
			list.remove(observer);
		}
	}

	public void fireEvent(Event.Type type) {
		fireEvent(type, null);
	}

	public void fireEvent(Event.Type type, Object details) {
		List<EventObserver> receivers;
		synchronized (this) {
			List<EventObserver> list = observers.get(type);
			// Copying under the lock lets observers add or remove themselves during delivery
			// without disturbing this loop; a type nobody registered for yields an empty list.
			receivers = list == null ? new ArrayList<EventObserver>() : new ArrayList<EventObserver>(list);
		}
		for (EventObserver observer : receivers) {
			observer.callOnReceive(type, details);
		}
	}
}
