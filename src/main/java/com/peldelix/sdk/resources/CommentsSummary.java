/*
 * Holds a comment count that can be read from JSON or set locally.
 */
package com.peldelix.sdk.resources;

import com.peldelix.sdk.resource.Resource;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentsSummary extends Resource {
	
	private int numberOfComments;

	public int getNumberOfComments() {
		return numberOfComments;
	}

	@Override
	protected void parse(JSONObject data) throws JSONException {
		numberOfComments = data.getInt("numberOfComments");
	}

	/**
	 * Setting the count notifies observers at once without changing the stored JSON text. A later
	 * update with the same JSON as before is seen as unchanged, so the local value stays.
	 */
	public void setNumberOfComments(int numberOfComments) {
		this.numberOfComments = numberOfComments;
		callOnResourceChanged();
	}

}
