/*
 * Holds a notification's ids, creation time, status, type, and origin and subject numbers; every
 * key is required in the JSON.
 */
package com.peldelix.sdk.resources;

import com.peldelix.sdk.resource.Resource;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationBasic extends Resource {

	private String guid;
	private int id_user;
	private int id;
	/**
	 * Boxed Long filled from getLong, so it is non-null after parse.
	 */
	private Long created_date;
	private String status;
	private String type;
	private int origin;
	private int subject;

    public String getGuid() {
        return guid;
    }

    public int getId() {
		return id;
	}

	public int getId_user() {
		return id_user;
	}

	public Long getCreated_date() {
		return created_date;
	}

	public String getStatus() {
		return status;
	}

    public boolean isRead() {
        // Read only when status is exactly "1"; "0", "01" or any other text counts as unread.
        return status.contentEquals("1");
    }

	public String getType() {
		return type;
	}

	public int getOrigin() {
		return origin;
	}

	public int getSubject() {
		return subject;
	}

    /**
     * Setting "1" makes isRead true; the change is then reported through callOnResourceChanged.
     */
    public void setStatus(String status) {
        this.status = status;
        callOnResourceChanged();
    }

	@Override
	protected void parse(JSONObject json) throws JSONException {
		id = json.getInt("id");
		id_user = json.getInt("id_user");
		created_date = json.getLong("created_date");
		status = json.getString("status");
		type = json.getString("type");
		origin = json.getInt("origin");
		subject = json.getInt("subject");
        guid = json.getString("guid");
	}

}
