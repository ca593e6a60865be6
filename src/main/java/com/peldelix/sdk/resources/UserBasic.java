/*
 * Extends the base entity fields with email and quickBloxId.
 */
package com.peldelix.sdk.resources;

import org.json.JSONException;
import org.json.JSONObject;

public class UserBasic extends EntityBasic {

    private String email;
    private String quickBloxId;

    public String getEmail() {
        return email;
    }

    public String getQuickBloxId() {
        return quickBloxId;
    }

    @Override
    protected void parse(JSONObject json) throws JSONException {
        // Base fields are read first; email defaults to an empty string, while a missing
        // quickblox_id leaves quickBloxId null.
        super.parse(json);
        email = json.optString("email");
        quickBloxId = json.optString("quickblox_id", null);
    }
}
