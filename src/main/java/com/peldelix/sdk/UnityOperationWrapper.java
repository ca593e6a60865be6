/*
 * Adapts Peldelix.OperationObserver to a UnityOperationObserver; a success string is wrapped in
 * UnityStringWrapper before it is forwarded.
 */
package com.peldelix.sdk;

public class UnityOperationWrapper implements Peldelix.OperationObserver {

    private UnityOperationObserver observer;

    public UnityOperationWrapper(UnityOperationObserver operationObserver) {
        observer = operationObserver;
    }

    @Override
    public void onFailure() {
        observer.onFailure();
    }

    @Override
    public void onSuccess(String value) {
        observer.onSuccess(new UnityStringWrapper(value));
    }
}
