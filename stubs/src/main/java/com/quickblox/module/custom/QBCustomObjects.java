// Part of the stand-in for the QuickBlox SDK, which can't be had here: only the members the SDK calls;
// the calls reach standin.quickblox.QuickBloxServer, the stand-in for QuickBlox's REST server.
package com.quickblox.module.custom;

import com.quickblox.core.QBCallback;
import com.quickblox.core.result.Result;
import com.quickblox.internal.module.custom.request.QBCustomObjectRequestBuilder;
import com.quickblox.module.custom.model.QBCustomObject;
import com.quickblox.module.custom.result.QBCustomObjectLimitedResult;
import com.quickblox.module.custom.result.QBCustomObjectResult;

import standin.quickblox.QuickBloxServer;

/** Custom objects: create, read, update and delete. */
public class QBCustomObjects {

    private static final QuickBloxServer server = QuickBloxServer.getInstance();

    public static void createObject(QBCustomObject object, QBCallback callback) {
        server.deliver(callback, new QBCustomObjectResult(server.create(object)), null);
    }

    /** Updates the fields that the object holds. */
    public static void updateObject(QBCustomObject object, QBCallback callback) {
        QBCustomObject updated = server.update(object);
        server.deliver(callback, updated == null ? new QBCustomObjectResult("Not found") : new QBCustomObjectResult(updated), null);
    }

    public static void getObject(String className, String id, QBCallback callback) {
        QBCustomObject object = server.get(className, id);
        server.deliver(callback, object == null ? new QBCustomObjectResult("Not found") : new QBCustomObjectResult(object), null);
    }

    public static void getObjects(String className, QBCustomObjectRequestBuilder request, QBCallback callback, Object context) {
        server.deliver(callback, new QBCustomObjectLimitedResult(
                server.find(className, request.getField(), request.getValues(), request.getPagesLimit())), context);
    }

    public static void deleteObject(QBCustomObject object, QBCallback callback) {
        server.deliver(callback, server.delete(object.getCustomObjectId()) ? new Result() : new Result("Not found"), null);
    }
}
