/*
 * Reads a leaderboard's id string, name, units and format text, and exposes the format as an enum.
 */
package com.peldelix.sdk.resources;

import com.peldelix.sdk.resource.Resource;

import org.json.JSONException;
import org.json.JSONObject;

public class LeaderboardBasic extends Resource {

	private String devIdString;
	private String name;
	private String units;
	private String format;

	public String getDevIdString() {
		return devIdString;
	}

	public String getName() {
		return name;
	}

	public String getUnits() {
		return units;
	}

	public Format getFormat() {
		// Only "number", in any letter case, maps to number; every other string, such as "time" or
		// "seconds", maps to time.
		return (format.equalsIgnoreCase("number")) ? Format.number : Format.time;
	}

	@Override
	protected void parse(JSONObject json) throws JSONException {
		devIdString = json.getString("dev_id_string");
		name = json.getString("name");
		units = json.getString("units");
		format = json.getString("format");
	}

	public enum Format {
		number,
		time
	}
}
