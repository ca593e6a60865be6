/*
 * Posts a new activity to "activities" built from target, type, the comment text and one image,
 * owned by the session's user entity. Success is reported only for HTTP 200. Any other code or a
 * request failure reports failure.
 */
package com.peldelix.sdk.operations;

import com.peldelix.sdk.Session;
import com.peldelix.sdk.UI.notification.NotificationManager;
import com.peldelix.sdk.communication.Communication;
import com.peldelix.sdk.communication.PeldelixCommunication;
import com.peldelix.sdk.observers.CommunicationObserver;
import com.peldelix.sdk.operation.Operation;
import com.peldelix.sdk.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Discuss extends Operation {

    /**
     * Must be set by the caller; it is sent as the "target" value as-is.
     */
    public String target;
    /**
     * Optional; when null, the "text" key is left out of the properties.
     */
    public String comment = null;
    public String image = null;
    public String type = null;

    @Override
    public void notify(NotificationManager notificationManager) {
    }

    @Override
    public void execute() {
        try {
            /* Building JSON object */
            PeldelixCommunication communication = new PeldelixCommunication("activities");
            communication.setOperation(PeldelixCommunication.Operation.CREATE);

            JSONObject jsonObject = new JSONObject();
            JSONObject propertiesJSONObject = new JSONObject();
            JSONArray imageList = new JSONArray();
            // The image list always holds a single entry, at index 0.
            imageList.put(0, image);

            // putOpt skips null values. For example, with comment null the properties carry only
            // "image_list".
            propertiesJSONObject.putOpt("image_list", imageList);
            propertiesJSONObject.putOpt("text", comment);

            // properties is sent as a JSON string nested in the body, not as an object. The server
            // therefore receives escaped JSON text under this key.
            jsonObject.put("properties", propertiesJSONObject.toString());
            jsonObject.put("owner", Session.getInstance().get(Session.Entity.Type.USER));
            jsonObject.put("target", target);
            jsonObject.put("type", type);

            communication.setRequestBody(jsonObject.toString());
            communication.setObserver(new CommunicationObserver(false) {

                @Override
                protected void onComplete(Communication communication) {
                    // Only exactly 200 counts. A 201, for example, is routed to onFailure like any
                    // other code.
                    if (communication.getResponseCode() == 200) {
                        callObserversOnSuccess();
                    } else {
                        onFailure(communication);
                    }
                }

                @Override
                protected void onFailure(Communication communication) {
                    callObserversOnFailure();
                }

            });
            // Started with run() on the communication rather than submitted to the communicator.
            communication.run();
        } catch (JSONException exc) {
            Log.e("Peldelix", "", exc);
        }
    }
}
