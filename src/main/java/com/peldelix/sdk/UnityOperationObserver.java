/*
 * Callbacks that Unity code implements to receive an operation's outcome.
 */
package com.peldelix.sdk;

public interface UnityOperationObserver {

    public void onSuccess(UnityStringWrapper value);

    public void onFailure();

}
