package com.quickblox.module.videochat.model.listeners;

/**
 * What the signalling client asks the controller.
 */
public interface OnXmppConnectionClientListener {

    boolean isCallerExist(int callerId);

    OnQBVideoChatListener getVideoChatListener();
}
