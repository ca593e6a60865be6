/*
 * Hands events from any number of producer threads to one consumer thread in arrival order, using
 * the events list as both queue and monitor. Each addEvent overload builds an Event, looks up its
 * text in descriptions by type, and wakes the waiter. getEvent blocks until the list is non-empty
 * and then removes the oldest entry.
 */
package com.peldelix.sdk.util;

import android.util.SparseArray;

import java.util.ArrayList;

public class EventQueue
{
	private ArrayList<Event> events = new ArrayList<Event>();
	
	private SparseArray<String> descriptions;
	
	private static final String LOG_TAG = "EventQueue";
	
	// An event type with up to four attached objects.
	public static class Event
	{
		public int type;
		public Object object1;
		public Object object2;
		public Object object3;
		public Object object4;
		
		private String description;
		
		private Event(int type, String description, Object object1, Object object2, Object object3, Object object4)
		{
			this.type = type;
			this.object1 = object1;
			this.object2 = object2;
			this.object3 = object3;
			this.object4 = object4;
			this.description = description;
			
			// SparseArray.get returns null for a type with no entry, so a missing description only
			// logs a warning, and toString falls back to "Event type N".
			if (description == null)
			{
				Log.w(LOG_TAG, "Undescribed event created: "+ toString());
			}
		}
		
		@Override
		public String toString()
		{
			String string = description != null ? description : "Event type " + type;
			
			string += ", object1: " + (object1 == null ? "null" : object1);
			string += ", object2: " + (object2 == null ? "null" : object2);
			string += ", object3: " + (object3 == null ? "null" : object3);
			string += ", object4: " + (object4 == null ? "null" : object4);
			
			return string;
		}
	}

	public EventQueue(SparseArray<String> descriptions)
	{
		this.descriptions = descriptions;
	}
	
	// Blocking until there is one event ready. If there's an event ready immediately it
	// won't block at all.
	// Only a single consumer of the events.
	public Event getEvent()
	{
		synchronized(events)
		{
			// Loops instead of waiting once, so a wakeup that still finds the list empty waits
			// again.
			while (events.size() == 0)
			{
				try
				{
					events.wait();
				}
				
				catch (InterruptedException e)
				{
					throw new RuntimeException(e);
				}
			}
			
			// remove(0) takes the oldest event, so events come out in the order they were added.
			// Each call shifts the remaining entries down by one.
			return events.remove(0);
		}
	}
	
	// Multiple producers are allowed, but only one consumer.
	public void addEvent(int type)
	{
		synchronized(events)
		{
			events.add(new Event(type, descriptions.get(type), null, null, null, null));
			events.notify();
		}
	}
	
	public void addEvent(int type, Object object1)
	{
		synchronized(events)
		{
			events.add(new Event(type, descriptions.get(type), object1, null, null, null));
			events.notify();
		}
	}
	
	public void addEvent(int type, Object object1, Object object2)
	{
		synchronized(events)
		{
			events.add(new Event(type, descriptions.get(type), object1, object2, null, null));
			events.notify();
		}
	}
	
	public void addEvent(int type, Object object1, Object object2, Object object3)
	{
		synchronized(events)
		{
			events.add(new Event(type, descriptions.get(type), object1, object2, object3, null));
			events.notify();
		}
	}
	
	public void addEvent(int type, Object object1, Object object2, Object object3, Object object4)
	{
		synchronized(events)
		{
			events.add(new Event(type, descriptions.get(type), object1, object2, object3, object4));
			events.notify();
		}
	}
}
