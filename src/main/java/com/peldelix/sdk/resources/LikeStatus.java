/*
 * Holds whether an item is liked and a date value, read from the isLiked and date keys.
 */
package com.peldelix.sdk.resources;

import com.peldelix.sdk.resource.Resource;

import org.json.JSONException;
import org.json.JSONObject;

public class LikeStatus extends Resource {

    private boolean isLiked;
    private long date;

    public boolean isLiked() {
        return isLiked;
    }

    public long getDate() {
        return date;
    }

    @Override
    protected void parse(JSONObject json) throws JSONException {
        isLiked = json.getBoolean("isLiked");
        date = json.getLong("date");
    }

    /**
     * Changes only isLiked and then calls callOnResourceChanged; date keeps its parsed value.
     */
    public void setLiked(boolean like) {
        this.isLiked = like;
        callOnResourceChanged();
    }

}
