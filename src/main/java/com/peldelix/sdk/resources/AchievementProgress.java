/*
 * One user's progress on an achievement: an unlocked flag, a date as a long, and a count, all
 * required keys.
 */
package com.peldelix.sdk.resources;

import com.peldelix.sdk.resource.Resource;

import org.json.JSONException;
import org.json.JSONObject;

public class AchievementProgress extends Resource {
	
	private boolean unlocked;
	private long date;
	private int count;
	
	public boolean isUnlocked() {
		return unlocked;
	}
	public long getDate() {
		return date;
	}
	public int getCount() {
		return count;
	}
	
	@Override
	protected void parse(JSONObject data) throws JSONException {
		this.unlocked = data.getBoolean("unlocked");
		this.date = data.getLong("date");
		this.count = data.getInt("count");
	}

}
