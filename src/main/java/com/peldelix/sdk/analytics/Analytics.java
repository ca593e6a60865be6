/*
 * Contract for event tracking, counter increments and the tracked user's distinct id.
 */
package com.peldelix.sdk.analytics;

import org.json.JSONObject;

public interface Analytics {
    public void track(String eventName, JSONObject properties);

    public void track(String eventName, String properties);

    public void increment(String propertyName);

    public String getDistinctId();
}
