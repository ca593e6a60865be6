/*
 * Holds two follow flags, isFollowing and isFollower, and both are required in the JSON.
 */
package com.peldelix.sdk.resources;

import com.peldelix.sdk.resource.Resource;

import org.json.JSONException;
import org.json.JSONObject;

public class RelationshipStatus extends Resource {

    private boolean isFollowing;
    private boolean isFollower;

    public boolean isFollowing() {
        return isFollowing;
    }

    public boolean isFollower() {
        return isFollower;
    }

    @Override
    protected void parse(JSONObject json) throws JSONException {
        isFollowing = json.getBoolean("isFollowing");
        isFollower = json.getBoolean("isFollower");
    }

    /**
     * Only isFollowing can change after parse; Entity.toggleFollowLocally flips it, and this
     * setter then calls callOnResourceChanged.
     */
    public void setFollowing(boolean following) {
        this.isFollowing = following;
        callOnResourceChanged();
    }
}
