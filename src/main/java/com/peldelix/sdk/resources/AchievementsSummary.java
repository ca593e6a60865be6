/*
 * Holds an achievement count that the JSON supplies as a string, for example "12", which becomes
 * 12.
 */
package com.peldelix.sdk.resources;

import com.peldelix.sdk.resource.Resource;

import org.json.JSONException;
import org.json.JSONObject;

public class AchievementsSummary extends Resource {
	
	private int numberOfAchievements;

	public int getNumberOfAchievements() {
		return numberOfAchievements;
	}

	@Override
	protected void parse(JSONObject data) throws JSONException {
		// A value that is not a whole number makes parseInt throw a NumberFormatException.
		numberOfAchievements = Integer.parseInt(data.getString("numberOfAchievements"));
	}

}
