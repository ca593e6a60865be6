/*
 * Base class for objects parsed from JSON, which notifies weakly held observers when the data
 * changes. update compares the new JSON text with the last stored text. A subclass's parse runs
 * only when the data has changed to something non-null, and observers are told whenever the data
 * appears, disappears or changes.
 */
package com.peldelix.sdk.resource;

import com.peldelix.sdk.observers.ResourceChangedObserver;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONObject;

public abstract class Resource {

	/**
	 * Holds the string form of the last JSON passed to update. It is null before any update and
	 * after an update with null, which is what isNull reports.
	 */
	private String source;
	/**
	 * Weak references let an observer be garbage-collected without being removed first. Cleared
	 * entries are pruned in callOnResourceChanged.
	 */
	private ArrayList<WeakReference<ResourceChangedObserver>> observers;
	
	public Resource() {
		observers = new ArrayList<WeakReference<ResourceChangedObserver>>();
	}
	
	public boolean isNull() {
		return source == null;
	}
	
	public synchronized void addResourceChangedObserver(ResourceChangedObserver resourceChangedObserver) {
		observers.add(new WeakReference<ResourceChangedObserver>(resourceChangedObserver));
	}
	
	public synchronized void removeResourceChangedObserver(ResourceChangedObserver resourceChangedObserver) {
		// the list holds weak references, so match on the referenced observer
		for(int i = 0; i < observers.size(); i++) {
			if(observers.get(i).get() == resourceChangedObserver) {
				// Stepping i back after a removal checks the element that shifted into slot i, so
				// duplicate registrations are all removed.
				observers.remove(i);
				i--;
			}
		}
	}
	
	public synchronized void removeObservers() {
		observers.clear();		
	}
	
	protected abstract void parse(JSONObject data) throws Exception;
	
	/**
	 * Worked cases: null then null does nothing; null then {"a":1} parses and notifies; {"a":1}
	 * twice parses and notifies only the first time; {"a":1} then null notifies without parsing.
	 */
	public synchronized void update(JSONObject data) throws Exception {
		//are we no longer null, still null, or have we changed?
		if(source != null || data != null) {
			//is it different than before?
			if(data == null || source == null || !source.equals(data.toString()) || (source != null && !data.toString().equals(source))) {
				//whew, something changed, time to update
				if(data != null){parse(data);}
				callOnResourceChanged();
			}
		}
		// The stored text is refreshed even when nothing changed. If parse throws, this line is
		// not reached, so the old text stays.
		source = data == null ? null : data.toString();
	}
	
	protected synchronized void callOnResourceChanged() {
		for(int i = 0, k = observers.size(); i < k; i++) {
			ResourceChangedObserver listener = observers.get(i).get();
			if(listener != null) {
				listener.callOnResourceChanged();
			} else {
				// A cleared reference is removed during the walk. Reducing both i and k keeps the
				// index and the bound aligned with the shorter list.
				observers.remove(i);
				i--;
				k--;
			}
		}
	}
}
