/*
 * Warms the cache for url: when the cache has no entry for it, a plain request is submitted with
 * cache reads turned off so the content is fetched again.
 */
package com.peldelix.sdk.operations;

import com.peldelix.sdk.UI.notification.NotificationManager;
import com.peldelix.sdk.communication.BasicCommunication;
import com.peldelix.sdk.communication.Cache;
import com.peldelix.sdk.communication.Communication;
import com.peldelix.sdk.operation.Operation;

public class EnsureCache extends Operation {

    public String url;

    @Override
    public void notify(NotificationManager notificationManager) {
    }

    @Override
    public void execute() {
        if (!Cache.getInstance().has(url, null)) {
            Communication communication = new BasicCommunication(url);
            // Cache reads are off, so the request doesn't answer itself from the very cache it is
            // meant to fill.
            communication.setUseCacheRead(false);
            communicator.submit(communication);
        }
    }

}
