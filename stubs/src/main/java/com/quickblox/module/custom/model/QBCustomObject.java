// Part of the stand-in for the QuickBlox SDK, which can't be had here: only the members the SDK calls;
// the calls reach standin.quickblox.QuickBloxServer, the stand-in for QuickBlox's REST server.
package com.quickblox.module.custom.model;

import java.util.HashMap;

/** A record of a class of custom objects: an id and its fields. */
public class QBCustomObject {

    private final String className;
    private String customObjectId;
    private final HashMap<String, Object> fields = new HashMap<>();

    public QBCustomObject(String className) {
        this.className = className;
    }

    public String getClassName() {
        return className;
    }

    public String getCustomObjectId() {
        return customObjectId;
    }

    public void setCustomObjectId(String customObjectId) {
        this.customObjectId = customObjectId;
    }

    public HashMap<String, Object> getFields() {
        return fields;
    }

    public void put(String field, Object value) {
        fields.put(field, value);
    }
}
