/*
 * Parses a leaderboard response into its basic description, a single score read from myScore, and
 * the list under scores.
 */
package com.peldelix.sdk.resources;

import com.peldelix.sdk.resource.Resource;
import com.peldelix.sdk.resource.ResourceFactory;

import org.json.JSONObject;

public class Leaderboard extends Resource {

	private LeaderboardBasic leaderboardBasic;
	private Score myScore;
	private ResourceFactory<Score> scores;
	
	public LeaderboardBasic getLeaderboardBasic() {
		return leaderboardBasic;
	}

	public Score getMyScore() {
		return myScore;
	}

	public ResourceFactory<Score> getScores() {
		return scores;
	}

	@Override
	protected void parse(JSONObject json) throws Exception {
		leaderboardBasic = new ResourceFactory<LeaderboardBasic>(LeaderboardBasic.class, json.getJSONObject("leaderboard")).get(0);
		myScore = new ResourceFactory<Score>(Score.class, json.getJSONObject("myScore")).get(0);
		// scores keeps the whole factory rather than element 0, so every score under the scores
		// object stays reachable, while leaderboardBasic and myScore keep only the first.
		scores = new ResourceFactory<Score>(Score.class, json.getJSONObject("scores"));
	}

}
