package com.quickblox.module.videochat.model.objects;

/**
 * What a call carries: video and audio, or audio only.
 */
public enum CallType {
    VIDEO_AUDIO, AUDIO
}
