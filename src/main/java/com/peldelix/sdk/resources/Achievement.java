/*
 * Achievement that combines its basic details, the current user's progress and a list of other
 * users' progress, each built through ResourceFactory so shared instances are reused by uri. The
 * three keys must be present, because getJSONObject throws when a key is missing.
 */
package com.peldelix.sdk.resources;

import com.peldelix.sdk.resource.ParsingException;
import com.peldelix.sdk.resource.Resource;
import com.peldelix.sdk.resource.ResourceFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class Achievement extends Resource {

	private AchievementBasic basic;
	private AchievementProgress myProgress;
	private ResourceFactory<AchievementProgress> othersProgress;


	public AchievementBasic getBasic() {
		return basic;
	}

	public AchievementProgress getMyProgress() {
		return myProgress;
	}

	public ResourceFactory<AchievementProgress> getOthersProgress() {
		return othersProgress;
	}

	@Override
	protected void parse(JSONObject data) throws ParsingException, JSONException {
		
			// get(0) takes the first entry, which is the only one when the object has no "data"
			// array. If it has one, any extra entries are ignored.
			this.basic = new ResourceFactory<AchievementBasic>(AchievementBasic.class, data.getJSONObject("achievement")).get(0);
			this.myProgress = new ResourceFactory<AchievementProgress>(AchievementProgress.class, data.getJSONObject("myProgress")).get(0);
			// othersProgress is kept as a whole list, usually in "data" array form.
			this.othersProgress = new ResourceFactory<AchievementProgress>(AchievementProgress.class, data.getJSONObject("othersProgress"));

	}
}
