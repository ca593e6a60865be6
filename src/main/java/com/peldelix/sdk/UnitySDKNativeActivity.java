/*
 * Same lifecycle forwarding for Unity's native player activity: UnitySDK is created after
 * super.onCreate, paused before super.onPause and resumed after super.onResume, and setIntent
 * makes getIntent return the latest intent.
 */
package com.peldelix.sdk;

import android.content.Intent;
import android.os.Bundle;

import com.unity3d.player.UnityPlayerNativeActivity;

@SuppressWarnings("unused")
public class UnitySDKNativeActivity extends UnityPlayerNativeActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UnitySDK.onCreate(savedInstanceState);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }

    @Override
    protected void onPause() {
        UnitySDK.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        UnitySDK.onResume();
    }
}
