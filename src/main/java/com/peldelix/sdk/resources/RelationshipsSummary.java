/*
 * Holds seven follow counts: followers, total followed, and the numbers of users, causes,
 * charities, developers and games followed. All seven are required: getInt throws JSONException on
 * the first key that is missing or not numeric.
 */
package com.peldelix.sdk.resources;

import com.peldelix.sdk.resource.Resource;

import org.json.JSONException;
import org.json.JSONObject;

public class RelationshipsSummary extends Resource {

    private int numberOfFollowers;
    private int numberOfFollowed;
    private int numberOfUsersFollowed;
    private int numberOfCausesFollowed;
    private int numberOfCharitiesFollowed;
    private int numberOfDevelopersFollowed;
    private int numberOfGamesFollowed;

    public int getNumberOfFollowers() {
        return numberOfFollowers;
    }

    public int getNumberOfFollowed() {
        return numberOfFollowed;
    }

    public int getNumberOfUsersFollowed() {
        return numberOfUsersFollowed;
    }

    public int getNumberOfCausesFollowed() {
        return numberOfCausesFollowed;
    }

    public int getNumberOfCharitiesFollowed() {
        return numberOfCharitiesFollowed;
    }

    public int getNumberOfDevelopersFollowed() {
		return numberOfDevelopersFollowed;
	}

	public int getNumberOfGamesFollowed() {
		return numberOfGamesFollowed;
	}

    /**
     * The only setter; Entity.toggleFollowLocally uses it to shift numberOfFollowers by one, while
     * the other six counts keep their parsed values even when a follow is toggled.
     */
    public void setNumberOfFollowers(int followers) {
        this.numberOfFollowers = followers;
        callOnResourceChanged();
    }

    @Override
    protected void parse(JSONObject json) throws JSONException {
        numberOfFollowers = json.getInt("numberOfFollowers");
        // numberOfFollowed is read on its own, and nothing here ties it to the sum of the per-type
        // counts.
        numberOfFollowed = json.getInt("numberOfFollowed");
        numberOfUsersFollowed = json.getInt("numberOfUsersFollowed");
        numberOfCausesFollowed = json.getInt("numberOfCausesFollowed");
        numberOfCharitiesFollowed = json.getInt("numberOfCharitiesFollowed");
        numberOfDevelopersFollowed = json.getInt("numberOfDevelopersFollowed");
        numberOfGamesFollowed = json.getInt("numberOfGamesFollowed");
    }
}
