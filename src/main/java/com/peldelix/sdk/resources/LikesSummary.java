/*
 * Holds a like count parsed from numberOfLikes; Entity.toggleLikeLocaly moves it up or down by one
 * through setNumberOfLikes.
 */
package com.peldelix.sdk.resources;

import com.peldelix.sdk.resource.Resource;

import org.json.JSONException;
import org.json.JSONObject;

public class LikesSummary extends Resource {

    private int numberOfLikes;

    public int getNumberOfLikes() {
        return numberOfLikes;
    }

    @Override
    protected void parse(JSONObject json) throws JSONException {
        numberOfLikes = json.getInt("numberOfLikes");
    }

    /**
     * Stores the value as given and then calls callOnResourceChanged.
     */
    public void setNumberOfLikes(int numberOfLikes) {
        this.numberOfLikes = numberOfLikes;
        callOnResourceChanged();
    }

}
