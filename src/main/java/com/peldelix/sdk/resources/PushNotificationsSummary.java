/*
 * Reads whether push notifications are enabled, along with a sender id.
 */
package com.peldelix.sdk.resources;

import com.peldelix.sdk.resource.Resource;

import org.json.JSONException;
import org.json.JSONObject;

public class PushNotificationsSummary extends Resource {

	private boolean enabled;
	private String senderId;

	public boolean getEnabled() {
		return enabled;
	}

	public String getSenderId() {
		return senderId;
	}

	@Override
	protected void parse(JSONObject json) throws JSONException {
		// enabled is true only for the text "true" in any letter case; sender_id falls back to an
		// empty string when absent.
		enabled = Boolean.parseBoolean(json.getString("enabled"));
		senderId = json.optString("sender_id");
	}

}
