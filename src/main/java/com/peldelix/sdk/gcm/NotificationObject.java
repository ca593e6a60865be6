/*
 * Holds the fields of a push notification read from Intent extras and carries them across Parcel
 * boundaries as five strings. A notification counts as valid when its sender, id, message and user
 * fields are all present. The action string is kept raw and is only parsed into NotificationAction
 * objects when getActions or performActions is called.
 */
package com.peldelix.sdk.gcm;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class NotificationObject implements android.os.Parcelable {


    /**
     * Rebuilds instances through the Parcel constructor, which must read the fields in the same
     * order that writeToParcel writes them.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {

        public NotificationObject createFromParcel(Parcel in) {
            return new NotificationObject(in);
        }

        public NotificationObject[] newArray(int size) {
            return new NotificationObject[size];
        }

    };

    private String from, guid, message, userGuid, actions;

    public NotificationObject(Intent intent) {
        this.from = intent.getStringExtra("from");
        this.guid = intent.getStringExtra("g_nid");
        this.message = intent.getStringExtra("message");
        this.userGuid = intent.getStringExtra("uid");
        this.actions = intent.getStringExtra("a");
    }

    public NotificationObject(Parcel parcel) {
        // The five slots match the five strings written by writeToParcel, and the index order
        // from, guid, message, userGuid, actions must stay in step with it.
        String[] data = new String[5];
        parcel.readStringArray(data);
        this.from = data[0];
        this.guid = data[1];
        this.message = data[2];
        this.userGuid = data[3];
        this.actions = data[4];
    }

    /**
     * The action string is not checked, so a valid notification may still carry no actions.
     */
    public boolean isValid() {
        return from != null &&
                guid != null &&
                message != null &&
                userGuid != null;
    }

    public String getFrom() {
        return from;
    }

    public String getGuid() {
        return guid;
    }

    public String getMessage() {
        return message;
    }

    public String getUserGuid() {
        return userGuid;
    }

    public List<NotificationAction> getActions() {
        return NotificationAction.parse(actions);
    }

    public void performActions() {
        List<NotificationAction> actions = getActions();

        for(NotificationAction action : actions) {
            action.perform();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeStringArray(new String[] { from, guid, message, userGuid, actions });
    }
}
