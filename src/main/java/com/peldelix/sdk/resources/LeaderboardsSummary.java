/*
 * Reads a single count of leaderboards from JSON.
 */
package com.peldelix.sdk.resources;

import com.peldelix.sdk.resource.Resource;

import org.json.JSONException;
import org.json.JSONObject;

public class LeaderboardsSummary extends Resource {

	private int numberOfLeaderboards;

	public int getNumberOfLeaderboards() {
		return numberOfLeaderboards;
	}

	@Override
	protected void parse(JSONObject json) throws JSONException {
		// The value is read as text and then parsed, so "12" gives 12 and non-numeric text throws
		// NumberFormatException.
		numberOfLeaderboards = Integer.parseInt(json.getString("numberOfLeaderboards"));
	}

}
