package com.quickblox.module.videochat.model.listeners;

import com.quickblox.module.videochat.model.objects.CallState;
import com.quickblox.module.videochat.model.objects.VideoChatConfig;

/**
 * The app's listener of a video chat: call states, progress, and the camera,
 * microphone and opponent's media.
 */
public interface OnQBVideoChatListener {

    void runOnVideoChatStateChangeUI(CallState state, VideoChatConfig videoChatConfig);

    void runOnProgressUI(boolean show);

    void onCameraDataReceive(byte[] videoData);

    void onMicrophoneDataReceive(byte[] audioData);

    void onOpponentAudioDataReceive(byte[] audioData);

    void onOpponentVideoDataReceive(byte[] videoData);
}
