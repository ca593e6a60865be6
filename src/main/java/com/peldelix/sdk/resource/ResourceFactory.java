/*
 * Builds typed lists of Resource objects from JSON, handling either a single entry or a "data"
 * array of entries. Entries are keyed by their "uri", and a static weak map shares one instance
 * per uri across all factories. Each entry's inner "data" object is passed to that instance's
 * update, so a resource reused from an earlier factory is updated in place and its observers are
 * told. The rest of the class is a thin wrapper over the backing list.
 */
package com.peldelix.sdk.resource;

import com.peldelix.sdk.util.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class ResourceFactory<X extends Resource> implements Iterable<X> {

	/**
	 * The map is shared by every factory and holds only weak references. A uri is reused only
	 * while some list or caller still holds the instance.
	 */
	private static HashMap<String, WeakReference<Resource>> resources = new HashMap<String, WeakReference<Resource>>();
	private Class<X> type;
	private ArrayList<X> myResources;
	
	public ResourceFactory(Class<X> type) {
		this.myResources = new ArrayList<X>();
		this.type = type;
	}
	
	public ResourceFactory(Class<X> clazz, JSONObject jsonData) throws ParsingException {
		myResources = new ArrayList<X>();
		type = clazz;
		
		// With no "data" array, jsonData itself is treated as one entry. A null jsonData adds one
		// null element.
		JSONArray jsonArray = jsonData == null ? null : jsonData.optJSONArray("data");
		try {
			if(jsonArray == null) {
				instance(jsonData);
			} else {
				for(int i = 0, k = jsonArray.length(); i < k; i++) {
					jsonData = jsonArray.getJSONObject(i);
					instance(jsonData);
				}
			}
		} catch(Exception e) {
			// A ParsingException from a nested factory, for example inside a subclass's parse,
			// passes through unwrapped, so the error is not wrapped twice.
			if(e instanceof ParsingException) {
				throw (ParsingException)e;
			} else {
				//let's get some details logging before we expose an exception
				try {
					Log.e("ResourceFactory", "ResourceFactory encountered an exception during intstancing for the following data");
					// jsonData here is the element that failed, because the loop reassigns it
					// before each instance call. Logging errors are swallowed so the
					// ParsingException below is still thrown.
					Log.e("ResourceFactory", jsonData.getString("uri"));
					Log.e("ResourceFactory", jsonData.toString(4));
				} catch(Exception e1) {}
				
				throw new ParsingException(e);
			}
		}
	}

	/**
	 * Each entry needs a string "uri". Without one, getString throws, and the constructor wraps
	 * the error in a ParsingException.
	 */
	private void instance(JSONObject jsonData) throws Exception {
		if(jsonData == null) {
			myResources.add(null);
		} else {
			String uri = jsonData.getString("uri");
			//see if this resource is already registered with our global resource collection
			WeakReference<Resource> r = resources.get(uri);
			X resource;
			// The reference is checked twice because the referent may already have been collected
			// while the map entry remains.
			if(r != null && r.get() != null) {
				//simply re-use the same instance for use with this resource collection
				resource = (X)r.get();
			} else {
				//there is no resource previously registered to our global resource collection, so let's instance and
				//register one now
				try {
					// type must have a public no-argument constructor. A failure here becomes a
					// RuntimeException, which the constructor's catch then wraps in a
					// ParsingException.
					resources.put(uri, new WeakReference<Resource>(resource = (X)type.newInstance()));
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
			// optJSONObject gives null when "data" is missing or not an object, and update then
			// treats the resource as cleared.
			resource.update(jsonData.optJSONObject("data"));
			myResources.add(resource);
		}
	}

	public int size() {
		return myResources.size();
	}

	public X get(int i) {
		return myResources.get(i);
	}

	public boolean has(X resource) {
		return myResources.indexOf(resource) != -1;
	}

	public boolean add(X resource) {
		return myResources.add(resource);
	}

	public boolean addAll(int i, ResourceFactory<X> factory) {
		// The other factory's elements are inserted at position i without copying the resources,
		// so both lists share the same instances.
		return myResources.addAll(i, factory.myResources);
	}

	public boolean prepend(ResourceFactory<X> factory) {
		return myResources.addAll(0, factory.myResources);
	}

	public boolean append(ResourceFactory<X> factory) {
		return myResources.addAll(factory.myResources);
	}

	public boolean remove(X resource) {
		return myResources.remove(resource);
	}

	public boolean removeAll(Collection<X> removed) {
		return myResources.removeAll(removed);
	}

	public void clear() {
		myResources.clear();
	}

	@Override
	public Iterator<X> iterator() {
		return myResources.iterator();
	}

	public void reverse() {
		Collections.reverse(myResources);
	}

}
