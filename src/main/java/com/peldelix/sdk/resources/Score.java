/*
 * Reads a score's rank, its value and the user entity attached to it.
 */
package com.peldelix.sdk.resources;

import com.peldelix.sdk.resource.Resource;
import com.peldelix.sdk.resource.ResourceFactory;

import org.json.JSONObject;

public class Score extends Resource {
	
	private int rank;
	private int value;
	private Entity user;

	public int getRank() {
		return rank;
	}

	public int getValue() {
		return value;
	}

	public Entity getUser() {
		return user;
	}

	@Override
	protected void parse(JSONObject json) throws Exception {
		rank = json.getInt("rank");
		value = json.getInt("value");
		// optJSONObject yields null when user is absent or not an object, and that null is passed
		// to the factory.
		user = new ResourceFactory<Entity>(Entity.class, json.optJSONObject("user")).get(0);
	}

}
