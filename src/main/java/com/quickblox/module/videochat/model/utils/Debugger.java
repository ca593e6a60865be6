/*
 * Routes debug output to the Android log, with a fixed tag for each area: connection, data
 * senders, receivers, camera view, errors and state changes. Every method except logStateChange is
 * gated by the constant logEnabled, so setting it to false silences them without touching any call
 * site.
 */
package com.quickblox.module.videochat.model.utils;

import android.util.Log;

import com.quickblox.module.videochat.core.objects.QBVideoChat;

public class Debugger {
    private static final boolean logEnabled = true;

    /**
     * Connection messages use the full canonical class name of QBVideoChat as their tag instead of
     * a short literal.
     */
    private static final String CONNECTION_TAG = QBVideoChat.class.getCanonicalName();
    private static final String SENDERS_TAG = "QBDataSenders";
    private static final String RECEIVERS_TAG = "QBDataReceivers";
    private static final String CAMERA_VIEW_TAG = "CameraView";
    private static final String ERROR_TAG = "QBError";
    private static final String STATE_CHANGE = "STATE_CHANGE";

    public static void logConnection(String message) {
        if (logEnabled) {
            Log.d(CONNECTION_TAG, message);
        }
    }

    public static void logConnection(Exception exception) {
        if (logEnabled) {
            Log.d(CONNECTION_TAG, exception.getMessage(), exception);
        }
    }

    public static void logSenders(String message) {
        if (logEnabled) {
            Log.d(SENDERS_TAG, message);
        }
    }

    public static void logSenders(Exception exception) {
        if (logEnabled) {
            Log.d(SENDERS_TAG, exception.getMessage(), exception);
        }
    }

    public static void logReceivers(String message) {
        if (logEnabled) {
            Log.d(RECEIVERS_TAG, message);
        }
    }

    public static void logCameraView(String message) {
        if (logEnabled) {
            Log.d(CAMERA_VIEW_TAG, message);
        }
    }

    public static void logError(String error) {
        if (logEnabled) {
            Log.d(ERROR_TAG, error);
        }
    }

    /**
     * Only this overload logs at error level; the String overload above logs at debug level under
     * the same tag.
     */
    public static void logError(Exception exception) {
        if (logEnabled) {
            Log.e(ERROR_TAG, exception.getMessage(), exception);
        }
    }

    /**
     * Always logs at error level, whatever logEnabled holds.
     */
    public static void logStateChange(String lastCommand) {
        Log.e(STATE_CHANGE, lastCommand);
    }
}
