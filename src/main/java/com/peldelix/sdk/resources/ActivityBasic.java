/*
 * Activity entry parsed from JSON, with a guid, creation date, comment flag and a "properties"
 * object that may hold text and a list of image URLs. The text and the image list are optional.
 */
package com.peldelix.sdk.resources;

import com.peldelix.sdk.resource.Resource;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityBasic extends Resource {
	
	private String guid;
	private Long date;
	private String isComment;
	private JSONObject properties;
	private String text;
	private ArrayList<String> imageList;
	
	public String getGuid() {
		return guid;
	}
	public Long getDate() {
		return date;
	}
	/**
	 * True only when is_comment was the string "1".
	 */
	public Boolean getIsComment() {
		return isComment.contentEquals("1");
	}
	
	public boolean hasText() {
		return text != null;
	}
	public String getText() {
		return text;
	}
	
	/**
	 * False both when there was no image_list and when every element of it was skipped.
	 */
	public boolean hasImageList() {
		return imageList != null && imageList.size() > 0;
	}
	
	public ArrayList<String> getImageList() {
		return imageList;
	}
	
	@Override
	protected void parse(JSONObject data) throws JSONException {
		this.guid = data.getString("guid");
		this.date = data.getLong("created_date");
		this.isComment = data.getString("is_comment");
		this.properties = data.getJSONObject("properties");
		// The fallback of null lets hasText tell an absent text apart from an empty one.
		this.text = properties.optString("text", null);
		JSONArray imageListJson = properties.optJSONArray("image_list");
		if(imageListJson != null) {
			this.imageList = new ArrayList<String>();
			for(int i = 0, k = imageListJson.length(); i < k; i++) {
				String image = imageListJson.optString(i, null);
				// Elements that are JSON null or the literal string "null" are dropped, so the
				// list only holds real values.
				if(image != null && !image.equals("null")) {
					imageList.add(image);					
				}
			}
		}
	}
}
