/*
 * Holds the common identity fields of an entity (guid, avatar, display name and a free-form
 * properties object), read from JSON and partly editable.
 */
package com.peldelix.sdk.resources;

import com.peldelix.sdk.resource.Resource;

import org.json.JSONException;
import org.json.JSONObject;

public class EntityBasic extends Resource {

    private String guid;
    private String avatar;
    private String displayName;
    private JSONObject properties;

    public String getGuid() {
        return guid;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getDisplayName() {
        return displayName;
    }

    public JSONObject getProperties() {
        return properties;
    }

    /**
     * Each setter writes its field and then calls the inherited callOnResourceChanged; guid and
     * displayName have no setter.
     */
    public void setAvatar(String avatar) {
        this.avatar = avatar;
        callOnResourceChanged();
    }

    public void setProperties(JSONObject properties) {
        this.properties = properties;
        callOnResourceChanged();
    }

    @Override
    protected void parse(JSONObject json) throws JSONException {
        guid = json.getString("guid");
        avatar = json.getString("avatar");
        displayName = json.getString("display_name");
        // isNull is true both for a missing key and for a JSON null, so properties is never null
        // after parse.
        if (!json.isNull("properties")) {
            properties = json.getJSONObject("properties");
        } else {
            properties = new JSONObject("{}");
        }
    }
}
