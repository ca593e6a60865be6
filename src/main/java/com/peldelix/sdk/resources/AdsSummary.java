/*
 * Ads settings where both keys are optional. A missing key leaves the feature disabled and the app
 * id as an empty string.
 */
package com.peldelix.sdk.resources;

import com.peldelix.sdk.resource.Resource;

import org.json.JSONException;
import org.json.JSONObject;

public class AdsSummary extends Resource {
	
	private boolean enabled = false;
	private String bluTrumpetAppId = "";	
	
	public boolean isEnabled() {
		return enabled;
	}


	public String getBluTrumpetAppId() {
		return bluTrumpetAppId;
	}

	@Override
	protected void parse(JSONObject data) throws JSONException {	
		// has is checked first, so a missing key gives false instead of a JSONException.
		this.enabled = data.has("enabled") && data.getBoolean("enabled");
		this.bluTrumpetAppId = data.has("bluTrumpetAppId") ? data.getString("bluTrumpetAppId") : "";
	}

}
