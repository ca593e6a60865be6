/*
 * Fixed achievement definition read from JSON: ids, a developer string, name, description, points,
 * badge URL, count and a published flag. Every key is read with a get* method, so a missing or
 * mistyped key throws a JSONException before the later fields are set.
 */
package com.peldelix.sdk.resources;

import com.peldelix.sdk.resource.Resource;

import org.json.JSONException;
import org.json.JSONObject;

public class AchievementBasic extends Resource {
	
	private int id;
	private int idGame;
	private String devIdString;
	private String name;
	private String description;
	private int points;
	private String urlBadge;
	private int count;
	private boolean published;
	
	public int getId() {
		return id;
	}
	public int getIdGame() {
		return idGame;
	}
	public String getDevIdString() {
		return devIdString;
	}
	public String getName() {
		return name;
	}
	public String getDescription() {
		return description;
	}
	public int getPoints() {
		return points;
	}
	public String getUrlBadge() {
		return urlBadge;
	}
	public int getCount() {
		return count;
	}
	public boolean isPublished() {
		return published;
	}
	@Override
	protected void parse(JSONObject data) throws JSONException {
		this.id = data.getInt("id");
		this.idGame = data.getInt("id_game");
		this.devIdString = data.getString("dev_id_string");
		this.name = data.getString("name");
		this.description = data.getString("description");
		this.points = data.getInt("points");
		this.urlBadge = data.getString("url_badge");
		this.count = data.getInt("count");
		// Only the integer 1 counts as published. Values such as 0 or 2 give false.
		this.published = data.getInt("published") == 1;
	}

}
