package com.quickblox.module.videochat.model.listeners;

import android.hardware.Camera;

import java.util.List;

/**
 * Told the preview sizes that the camera supports.
 */
public interface OnCameraViewListener {

    void onCameraSupportedPreviewSizes(List<Camera.Size> sizes);
}
