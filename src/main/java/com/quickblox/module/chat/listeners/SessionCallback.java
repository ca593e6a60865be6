/*
 * Login outcome callbacks, invoked on the worker thread after each asynchronous connect.
 */
package com.quickblox.module.chat.listeners;

public interface SessionCallback {
    public void onLoginSuccess();
    public void onLoginError(String errorMessage);
}
