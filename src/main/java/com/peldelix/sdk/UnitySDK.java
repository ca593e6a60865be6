/*
 * Bridges calls arriving from Unity's C# layer to a single Peldelix instance, moving most of them
 * onto the Android main thread through a Handler bound to the main Looper. The static lifecycle
 * entry points forward to the singleton, whose onCreate step obtains the Peldelix instance for
 * Unity's current activity. Public methods then queue runnables that call into that instance.
 * Callbacks supplied from Unity are wrapped or adapted before being handed over; for example,
 * screenshot byte arrays are decoded into bitmaps. The IsAuthenticated flag, set once
 * authentication has run, makes each later resume reattach the layer.
 */
package com.peldelix.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.peldelix.sdk.analytics.AnalyticsProvider;
import com.peldelix.sdk.plugins.AuthPlugin;
import com.peldelix.sdk.plugins.InvitePlugin;
import com.unity3d.player.UnityPlayer;

import java.util.Map;

// Helper class, handles calls from C# into the Android Peldelix SDK.
public class UnitySDK {

    /**
     * Unity-side callback that receives a screenshot as a byte array; the adapter in
     * setOnTakeScreenshotListener turns those bytes into a Bitmap for Peldelix.
     */
    public interface OnScreenshotTakenListenerUnity {
        public void onScreenshotTaken(byte[] imageBuffer);
    }

    /**
     * Implemented on the Unity side to produce a screenshot on request and report it through the
     * given listener.
     */
    public interface OnTakeScreenshotListenerUnity {
        public void onTakescreenshot(OnScreenshotTakenListenerUnity listener);
    }

    /**
     * Log tag shared by every log call in this class.
     */
    static String TAG = "Peldelix";
    /**
     * Bound to the main Looper in the constructor, so every runnable posted through runOnUiThread
     * runs on the Android UI thread in the order it was posted.
     */
    public Handler UIHandler;

    // singleton instance
    private static UnitySDK instance = new UnitySDK();

    public static UnitySDK getInstance() {
        return instance;
    }

    /**
     * Null until _onCreate runs setupPeldelixInstance; most posted runnables dereference it
     * without a check, so Unity calls must come after onCreate.
     */
    private Peldelix peldelixInstance;

    /**
     * A Handler built from Looper.getMainLooper needs no Looper on the current thread, so the
     * singleton can be created on any thread.
     */
    public UnitySDK() {
        UIHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Static so the activity classes can forward their lifecycle without holding a reference; the
     * bundle is passed along but never read.
     */
    public static void onCreate(final Bundle savedInstanceState) {
        getInstance()._onCreate(savedInstanceState);
    }

    public static void onPause() {
        getInstance()._onPause();
    }

    public static void onResume() {
        getInstance()._onResume();
    }

    /**
     * Obtains and configures the Peldelix instance; this must happen before any other call that
     * uses peldelixInstance.
     */
    protected void _onCreate(final Bundle savedInstanceState) {
        Log.d(TAG, "UnitySDK - OnCreate");
        setupPeldelixInstance();
    }

    /**
     * The null check covers a pause arriving before onCreate has set up the instance.
     */
    protected void _onPause() {
        Log.d(TAG, "UnitySDK - OnPause");
        if (peldelixInstance != null) {
            peldelixInstance.onPause();
        }
    }

    /**
     * When authentication has already run, the layer is added again to the current activity.
     * Because setupPeldelixLayout only posts that work, it actually happens after this method
     * returns, and so after peldelixInstance.onResume.
     */
    protected void _onResume() {
        Log.d(TAG, "UnitySDK - OnResume");
        if (IsAuthenticated) {
            setupPeldelixLayout();
        }
        if (peldelixInstance != null) {
            peldelixInstance.onResume();
        }
    }

    /**
     * Always posts rather than running directly, so the runnable is deferred even when the caller
     * is already on the main thread.
     */
    void runOnUiThread(Runnable runnable) {
        UIHandler.post(runnable);
    }

    /**
     * Set to true inside the posted authentication runnable, not when authenticateGame returns;
     * _onResume reads it to decide whether to reattach the layer.
     */
    public boolean IsAuthenticated;

    /**
     * Queues layer setup and authentication only while IsAuthenticated is false. Inside the
     * runnable, setupPeldelixLayout posts yet another runnable, so the layer is added after
     * authenticateGame has already been called on the instance.
     */
    public void authenticateGame(final String id, final String key)
    {
        if (!IsAuthenticated) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setupPeldelixLayout();
                    peldelixInstance.authenticateGame(id, key);
                    UnitySDK.this.IsAuthenticated = true;
                }
            });
        }
    }

    /**
     * Each awardAchievement overload forwards its arguments unchanged to the matching Peldelix
     * overload on the main thread; the notification flag is a boxed Boolean passed through as is.
     */
    public void awardAchievement(final String id)
    {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                peldelixInstance.awardAchievement(id);
            }
        });

    }

    public void awardAchievement(final String id, final int achievementStep)
    {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                peldelixInstance.awardAchievement(id, achievementStep);
            }
        });
    }

    public void awardAchievement(final String id, final Boolean shouldPresentNotification)
    {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                peldelixInstance.awardAchievement(id, shouldPresentNotification);
            }
        });

    }

    public void awardAchievement(final String id, final int achievementStep, final Boolean shouldPresentNotification)
    {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                peldelixInstance.awardAchievement(id, achievementStep, shouldPresentNotification);
            }
        });

    }

    /**
     * Unity's observer is wrapped in a UnityOperationWrapper on the main thread; the loaded save
     * reaches Unity through that wrapper rather than a return value.
     */
    public void getSave(final String saveFileName, final UnityOperationObserver unityOpObs)
    {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                peldelixInstance.getSave(saveFileName, new UnityOperationWrapper(unityOpObs));
            }
        });
    }

    public void getLastSave(final UnityOperationObserver unityOpObs)
    {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                peldelixInstance.getLastSave(new UnityOperationWrapper(unityOpObs));
            }
        });

    }

    /**
     * Forwards with the notification flag fixed to false and no save file name.
     */
    public void save(final String jsonFileString)
    {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                peldelixInstance.save(jsonFileString, false);
            }
        });
    }

    /**
     * Like the single-argument save but targets the named save file, still with the notification
     * flag fixed to false.
     */
    public void save(final String jsonFileString, final String saveFileName)
    {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                peldelixInstance.save(jsonFileString, saveFileName, false);
            }
        });
    }

    public void save(final String jsonFileString, final String saveFileName, final Boolean shouldPresentNotification)
    {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                peldelixInstance.save(jsonFileString, saveFileName, shouldPresentNotification);
            }
        });

    }

    public void setOnLayerStateChangedListener(final Peldelix.OnLayerStateChangedListener onLayerStateChangedListener)
    {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                peldelixInstance.setOnLayerStateChangedListener(onLayerStateChangedListener);
            }
        });
    }

    /**
     * Logs at once but registers on the main thread. The adapter built below chains three
     * callbacks: Peldelix asks for a screenshot, Unity is asked through its listener, and the
     * bytes Unity returns are turned into a Bitmap by Utilities.getBitmapFromBlob with the
     * arguments 2048, 2048 and false before being passed back to Peldelix.
     */
    public void setOnTakeScreenshotListener(final OnTakeScreenshotListenerUnity onTakeScreenshotListenerUnity)
    {
        Log.d(TAG, "UnitySDK - Setting screenshot listener");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // forwards Peldelix's screenshot request to Unity and decodes the returned image bytes
                Peldelix.OnTakeScreenshotListener onTakescreenshotListener = new Peldelix.OnTakeScreenshotListener() {
                    @Override
                    public void onTakescreenshot(final Peldelix.OnScreenshotTakenListener listener) {
                        onTakeScreenshotListenerUnity.onTakescreenshot(new OnScreenshotTakenListenerUnity() {
                            @Override
                            public void onScreenshotTaken(byte[] imageBuffer) {
                                // This decode runs on whatever thread Unity calls back on; it is
                                // not posted to the main thread.
                                Bitmap screenshotImage = Utilities.getBitmapFromBlob(imageBuffer, 2048, 2048, false);
                                listener.onScreenshotTaken(screenshotImage);
                            }
                        });
                    }
                };
                peldelixInstance.setOnTakeScreenshotListener(onTakescreenshotListener);
            }
        });
    }

    /**
     * Adapts the Unity observer with UnityInviteFriendsWrapper on the main thread before
     * registering it with Peldelix.
     */
    public void setOnInviteFriendsListener(final UnitiyInviteFriendsObserver onUnityInviteFriendsObserver)
    {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                peldelixInstance.setInviteFriendsListener(new UnityInviteFriendsWrapper(onUnityInviteFriendsObserver));
            }
        });
    }

    /**
     * Decodes the bytes on the main thread with the same getBitmapFromBlob arguments as the
     * screenshot listener, then hands the Bitmap to Peldelix.
     */
    public void setScreenshotImage(final byte[] fileBuffer)
    {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Bitmap screenshotImage = Utilities.getBitmapFromBlob(fileBuffer, 2048, 2048, false);
                peldelixInstance.setScreenshotImage(screenshotImage);
            }
        });
    }

    /**
     * Position, offset and visibility values go to Peldelix as plain ints, with no range check in
     * this class.
     */
    public void setSocialBarPosition(final int position)
    {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                peldelixInstance.setSocialBarPosition(position);
            }
        });
    }

    public void setSocialBarHandleOffset(final int offset)
    {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                peldelixInstance.setSocialBarHandleOffset(offset);
            }
        });

    }

    public void setSocialBarHandleVisibility(final int layerState)
    {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                peldelixInstance.setSocialBarHandleVisibility(layerState);
            }
        });

    }

    /**
     * Overload without a listener; the overload that takes an InterstitialAdListener appears
     * below.
     */
    public void showInterstitialAd()
    {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                peldelixInstance.showInterstitialAd();
            }
        });

    }

    /**
     * The parameters map is handed to Peldelix by reference, not copied, when the runnable runs.
     */
    public void openSocialBar(final int layerType, final Map<String, String> parameters)
    {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                peldelixInstance.openSocialBarView(layerType, parameters);
            }
        });
    }

    public void showInterstitialAd(final Peldelix.InterstitialAdListener listener)
    {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                peldelixInstance.showInterstitialAd(listener);
            }
        });
    }

    /**
     * Submits without a notification flag; the three-argument overload passes the flag through.
     */
    public void submitScore(final String levelID, final int score)
    {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                peldelixInstance.submitScore(levelID, score);
            }
        });
    }

    public void submitScore(final String levelID, final int score, final Boolean shouldPresentNotification)
    {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                peldelixInstance.submitScore(levelID, score, shouldPresentNotification);
            }
        });
    }

    /**
     * The raw byte buffer goes to Peldelix without decoding, unlike the screenshot paths, and the
     * outcome is reported through a UnityOperationWrapper.
     */
    public void postActivity(final String message, final byte[] fileBuffer, final UnityOperationObserver unityOpObs)
    {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                peldelixInstance.postActivity(message, fileBuffer, new UnityOperationWrapper(unityOpObs));
            }
        });
    }

    public void setOnOpenProfileListener(final Peldelix.OnOpenProfileListener onOpenProfileListener)
    {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                peldelixInstance.setOnOpenProfileListener(onOpenProfileListener);
            }
        });
    }

    public void postScreenshot()
    {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                peldelixInstance.postScreenshot();
            }
        });
    }

    /**
     * Passes null for the provider key, extras and callback, so the caller gets no completion
     * report.
     */
    public void clearSession()
    {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                peldelixInstance.clearUserIdentity(null, null, null);
            }
        });
    }

    /**
     * Registration runs immediately on the calling thread, so peldelixInstance must already exist;
     * only the plugin callbacks move to the main thread. The wrapper posts each verifyIdentity and
     * clearIdentity call and then delegates to the Unity-supplied plugin with the same arguments.
     */
    public void registerAuthPlugin(final String pluginProviderKey, final AuthPlugin unityAuthPlugin)
    {
        AuthPlugin authPlugin = new AuthPlugin() {
            @Override
            public void verifyIdentity(final Context context, final VerifyIdentityObserver callback, final boolean allowUI) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        unityAuthPlugin.verifyIdentity(context, callback, allowUI);
                    }
                });
            }

            @Override
            public void clearIdentity(final Context context, final ClearIdentityObserver callback) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        unityAuthPlugin.clearIdentity(context, callback);
                    }
                });
            }
        };

        peldelixInstance.registerPlugin(pluginProviderKey, authPlugin);
    }

    /**
     * Same pattern as registerAuthPlugin: registration happens on the calling thread, while each
     * inviteFriends call is posted to the main thread and delegated unchanged.
     */
    public void registerInvitePlugin(final String pluginProviderKey, final InvitePlugin unityInvitePlugin)
    {
        InvitePlugin invitePlugin = new InvitePlugin() {
            @Override
            public void inviteFriends(final Context context, final InviteFriendsObserver callback) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        unityInvitePlugin.inviteFriends(context, callback);
                    }
                });
            }
        };

        peldelixInstance.registerPlugin(pluginProviderKey, invitePlugin);

    }

    /**
     * Forwards the provider key, extras and callback unchanged; any result reaches the caller only
     * through the callback.
     */
    public void verifyUserIdentity(final String pluginProviderKey, final Map<String, String> extras, final AuthPlugin.VerifyIdentityObserver callback)
    {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                peldelixInstance.verifyUserIdentity(pluginProviderKey, extras, callback);
            }
        });
    }

    public void clearUserIdentity(final String pluginProviderKey, final Map<String, String> extras, final AuthPlugin.ClearIdentityObserver callback)
    {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                peldelixInstance.clearUserIdentity(pluginProviderKey, extras, callback);
            }
        });
    }

    /**
     * Answers synchronously on the caller's thread, unlike most methods here; before onCreate has
     * created the instance, it returns false.
     */
    public boolean hitsLayer(final int x, final int y)
    {
        if (peldelixInstance == null)
        {
            return false;
        }
        else
        {
            return peldelixInstance.hitsLayer(x, y);
        }
    }

    /**
     * Marks analytics as coming from Unity before obtaining the instance for
     * UnityPlayer.currentActivity, then enables the hit mask.
     */
    private void setupPeldelixInstance() {
        AnalyticsProvider.sdk = AnalyticsProvider.Sdk.Unity;
        peldelixInstance = Peldelix.getInstance(UnityPlayer.currentActivity);

        peldelixInstance.enableHitMask();
    }

    /**
     * Posts even when called from a runnable already on the main thread, and reads
     * UnityPlayer.currentActivity when the runnable runs, not when it is posted.
     */
    private void setupPeldelixLayout() {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                peldelixInstance.addLayerToActivity(UnityPlayer.currentActivity);
            }
        });
    }

}
