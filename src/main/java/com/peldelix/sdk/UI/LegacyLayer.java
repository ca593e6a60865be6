/*
 * Hosts an app's overlay views in one full-screen layout kept as a static singleton: a social bar
 * plus other sliding screens, floating screens, interstitial ads and custom views. Each add or
 * remove updates a counter, and updateState turns the counters into a numeric state through
 * defineState. When the state changes, a transparent background fades in or out, and layer
 * listeners are told once a delay has passed. While that delay runs, updatingState is true and
 * most add and remove calls retry every 100 ms, so counters change only between transitions.
 * Listener lists and the last social bar position are static, so they outlive a re-created
 * instance.
 */
package com.peldelix.sdk.UI;

import android.content.Context;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;

import com.peldelix.sdk.Peldelix;
import com.peldelix.sdk.UI.content.InterstitialAd;
import com.peldelix.sdk.UI.content.Menu;
import com.peldelix.sdk.events.Bus;
import com.peldelix.sdk.events.Event;

import java.util.ArrayList;
import java.util.List;

/**
 * Layer providing native overlays.
 * (Social Bar, Floating Screens, Interstitial Ads, Custom Screens)
 *
 */
public class LegacyLayer extends RelativeLayout {
    public SlidingScreen socialBar;
    private static LegacyLayer singleton;
    private static int actualSocialBarPosition;
    private static List<OnNetworkChangeListener> onNetworkChangeListeners = new ArrayList<OnNetworkChangeListener>();
    private static List<Peldelix.OnLayerStateChangedListener> onLayerStateChangedListeners = new ArrayList<Peldelix.OnLayerStateChangedListener>();

    /**
     * Starts at 1, the value defineState returns when every counter is zero, so the first open
     * screen counts as a change.
     */
    private int state = 1;
    /**
     * Counts only sliding screens that are open, not all that are attached; the open and close
     * callbacks set in addSlidingScreen keep it current.
     */
    private int openSlidingScreens = 0;
    private int openFloatingScreens = 0;
    private int interstitials = 0;
    private int customScreens = 0;

    private View background;
    private Animation fadeIn;
    private Animation fadeOut;
    private ArrayList<SlidingScreen> slidingScreens = new ArrayList<SlidingScreen>();
    private ArrayList<FloatingScreen> floatingScreens = new ArrayList<FloatingScreen>();
    /**
     * True from the start of a state change until its delayed runnable runs; add and remove
     * methods check it and retry later.
     */
    private boolean updatingState = false;

    public interface OnNetworkChangeListener {
        void OnNetworkChange(boolean isConnected);
    }
    /**
     * Detaches the singleton from any parent so the caller can attach it elsewhere, and builds a
     * new instance only when none exists or the context is a different object (compared by
     * reference).
     */
    public static LegacyLayer getDetachedInstance(Context context) {
        if (singleton != null) {
            if (singleton.getParent() != null) {
                ((ViewGroup)singleton.getParent()).removeView(singleton);
            }

            if (singleton.getContext() != context) {
                singleton = null;
            }
        }
        if (singleton == null) {
            singleton = new LegacyLayer(context);
        }
        return singleton;
    }

    /**
     * Returns null until getDetachedInstance has built an instance.
     */
    public static LegacyLayer getInstance() {
        return singleton;
    }
    public static void addOnLayerStateChangedListener(Peldelix.OnLayerStateChangedListener onLayerStateChangedListener) {
        onLayerStateChangedListeners.add(onLayerStateChangedListener);
    }
    public static void removeOnLayerStateChangedListener(Peldelix.OnLayerStateChangedListener onLayerStateChangedListener) {
        onLayerStateChangedListeners.remove(onLayerStateChangedListener);
    }

    /**
     * Stores the position even when no instance exists, so a later constructor can apply it.
     */
    public static void updatePosition(int socialbarPosition) {
        actualSocialBarPosition = socialbarPosition;
        if (singleton != null) {
            singleton.setPosition(socialbarPosition);
        }
    }

    /**
     * Null entries in the list are skipped instead of failing.
     */
    public static void notifyOnNetworkChangeListeners(boolean isConnected) {
        for (OnNetworkChangeListener onNetworkChangeListener : onNetworkChangeListeners) {
            if (onNetworkChangeListener != null) {
                onNetworkChangeListener.OnNetworkChange(isConnected);
            }
        }
    }

    public static void addOnNetworkChangeListener(OnNetworkChangeListener onNetworkChangeListener) {
        onNetworkChangeListeners.add(onNetworkChangeListener);
    }

    public static void removeOnNetworkChangeListener(OnNetworkChangeListener onNetworkChangeListener) {
        onNetworkChangeListeners.remove(onNetworkChangeListener);
    }

    private LegacyLayer (Context context) {
        super(context);

        // The layer fills its parent so overlays and the background can cover the whole screen.
        this.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        this.setWillNotDraw(false);
        // The background is added first, so it sits beneath every overlay added later and receives
        // only touches outside them.
        background = new View(context) {
            @Override
            public boolean dispatchTouchEvent(MotionEvent event) {
                // Any touch on the background closes every sliding and floating screen and the
                // Peldelix window, then consumes the event only while the background is visible.
                for (SlidingScreen slidingScreen : slidingScreens) {
                    slidingScreen.close();
                }

                for (FloatingScreen floatingScreen : floatingScreens) {
                    floatingScreen.close();
                }

                Peldelix.getWindow().close();

                return background.getVisibility() == VISIBLE;
            }
        };
        background.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        // Fully transparent: the background dims nothing and serves only to catch touches and run
        // its fade.
        background.setBackgroundColor(0x00000000);
        background.setVisibility(GONE);
        this.addView(background);
        // Must come before setPosition, because this call creates socialBar and setPosition
        // dereferences it.
        updateSocialbarEnabled();
        this.setPosition(actualSocialBarPosition);
        fadeIn = new AlphaAnimation( 0.0f, 1.0f );
        fadeIn.setDuration(128);
        fadeOut = new AlphaAnimation( 1.0f, 0.0f );
        // fadeOut's 128 ms is replaced by the removal delay each time updateState fades out.
        fadeOut.setDuration(128);
    }

    /**
     * Always consumes the back key before the IME handles it.
     */
    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyPreIme(keyCode, event);
    }

    public void setPosition(int position) {
        socialBar.setPosition(position);
    }

    /**
     * On the first call, builds the social bar around a Menu. Later calls detach the existing bar
     * from its parent. Either way, addSlidingScreen re-attaches it and sets its open and close
     * callbacks.
     */
    public void updateSocialbarEnabled() {
        if (socialBar == null) {
            socialBar = new SlidingScreen(getContext(), new Menu(getContext()));
        } else {
            if (socialBar.getParent() != null) {
                ((ViewGroup)socialBar.getParent()).removeView(socialBar);
            }
        }
        addSlidingScreen(socialBar);
    }

    public void addFloatingScreen(final FloatingScreen screen) {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the soft keyboard before a floating screen appears.
        imm.hideSoftInputFromWindow(getWindowToken(), 0);
        if (updatingState) {
            Peldelix.mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    addFloatingScreen(screen);
                }
            }, 100);
        } else {
            // Posted to the main handler so the view change, counter and state update happen
            // together on the UI thread. The counter rises before updateState so defineState sees
            // the new screen.
            Peldelix.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    LegacyLayer.this.addView(screen);
                    LegacyLayer.this.openFloatingScreens ++;
                    updateState(0);
                    floatingScreens.add(screen);
                }
            });
        }
    }

    public void removeFloatingScreen(final FloatingScreen screen, final int delay) {
        if (updatingState) {
            Peldelix.mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    removeFloatingScreen(screen, delay);
                }
            }, 100);
        } else {
            Peldelix.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The view stays attached for delay ms, while the counter and state change at
                    // once. updateState(delay) uses the same delay for the fade-out and listener
                    // call. With delay 300, the view is removed, the fade ends and listeners are
                    // told around 300 ms later.
                    Peldelix.mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            LegacyLayer.this.removeView(screen);
                        }
                    }, delay);
                    LegacyLayer.this.openFloatingScreens--;
                    updateState(delay);
                    floatingScreens.remove(screen);
                }
            });
        }
    }

    public void addSlidingScreen(final SlidingScreen screen) {
        // Open and close events change only the counter while a transition is running. The
        // transition's closing updateState(0) then applies the new count. Both events fire social
        // bar events for any sliding screen, not only the social bar.
        screen.setOnOpenCloseListener(new SlidingScreen.OnOpenCloseListener() {
            @Override
            public void onOpen() {
                LegacyLayer.this.openSlidingScreens ++;
                if (!updatingState) {
                    updateState(0);
                }
                Bus.getInstance().fireEvent(Event.Type.SOCIAL_BAR_OPEN);
            }

            @Override
            public void onClose() {
                LegacyLayer.this.openSlidingScreens --;
                if (!updatingState) {
                    updateState(0);
                }
                Bus.getInstance().fireEvent(Event.Type.SOCIAL_BAR_CLOSE);
            }
        });
        slidingScreens.add(screen);
        LegacyLayer.this.addView(screen);
    }

    public void removeSlidingScreen(final SlidingScreen screen, final int delay) {
        if (updatingState) {
            Peldelix.mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    removeSlidingScreen(screen, delay);
                }
            }, 100);
        } else {
            // Runs at once rather than being posted. The counter goes down only if the screen is
            // open, because closed screens were never counted.
            Peldelix.mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    LegacyLayer.this.removeView(screen);
                }
            }, delay);
            slidingScreens.remove(screen);
            if (screen.isOpen()) {
                openSlidingScreens--;
            }
            updateState(delay);
        }
    }


    public void addInterstitial(final InterstitialAd interstitial) {
        if (updatingState) {
            Peldelix.mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    addInterstitial(interstitial);
                }
            }, 100);
        } else {
            // The Peldelix window is shown at once, before the posted runnable attaches the ad.
            Peldelix.getWindow().showWindow(true);
            Peldelix.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    LegacyLayer.this.addView(interstitial);
                    LegacyLayer.this.interstitials++;
                    updateState(0);
                }
            });
        }
    }

    public void removeInterstitial(final InterstitialAd interstitial, final int delay) {
        if (updatingState) {
            Peldelix.mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    removeInterstitial(interstitial, delay);
                }
            }, 100);
        } else {
            Peldelix.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    Peldelix.mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            LegacyLayer.this.removeView(interstitial);
                            // Once the ad is gone, the window is hidden unless the social bar is
                            // still open.
                            if (!socialBar.isOpen()) {
                                Peldelix.getWindow().showWindow(false);
                            }
                        }
                    }, delay);
                    LegacyLayer.this.interstitials --;
                    updateState(delay);
                }
            });
        }
    }

    public void addCustomScreen(final View customScreen) {
        if (updatingState) {
            Peldelix.mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    addCustomScreen(customScreen);
                }
            }, 100);
        } else {
            // Unlike floating screens and interstitials, custom screens are added at once when no
            // transition is running.
            customScreens ++;
            LegacyLayer.this.addView(customScreen);
            updateState(0);
        }
    }

    public void removeCustomScreen(final View customScreen) {
        // Acts only while this layer is the view's parent, so a second removal of the same view
        // does not lower the counter again. A retry checks this again.
        if (this == customScreen.getParent()) {
            if (updatingState) {
                Peldelix.mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        removeCustomScreen(customScreen);
                    }
                }, 100);
            } else {
                customScreens--;
                LegacyLayer.this.removeView(customScreen);
                updateState(0);
            }
        }
    }

    private void updateState(int delay) {
        final int oldState = this.state;
        this.state = defineState();
        // Nothing happens when the computed state equals the old one, so repeated calls with
        // unchanged counters are cheap.
        if (this.state != oldState) {
            updatingState = true;
            // states 3 and above show the background overlay
            if (oldState < 3 && this.state >= 3) {
                background.clearAnimation();
                background.setVisibility(View.VISIBLE);
                background.startAnimation(fadeIn);
            } else if (this.state < 3 && oldState >= 3) {
                // Fading out uses the caller's delay. The background stays VISIBLE until the
                // delayed runnable sets GONE, so it keeps catching touches while it fades. A
                // change between 3 and 4 starts no animation but still sets the flag and notifies
                // listeners.
                fadeOut.setDuration(delay);
                background.clearAnimation();
                background.startAnimation(fadeOut);
            }
            // Even with delay 0, this runs on a later handler pass, so updatingState stays true
            // until then.
            Peldelix.mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    updatingState = false;
                    for (Peldelix.OnLayerStateChangedListener onLayerStateChangedListener : onLayerStateChangedListeners) {
                        if (onLayerStateChangedListener != null) {
                            onLayerStateChangedListener.onLayerStateChanged(oldState, state);
                        }
                    }
                    background.setVisibility(state >= 3 ? View.VISIBLE : View.GONE);
                    // Re-checks the state after the flag clears, so counter changes made during
                    // the transition, such as a sliding screen opening, lead to a follow-up
                    // change. If nothing changed, this call does nothing.
                    updateState(0);
                }
            }, delay);
        }
    }

    /**
     * Returns 1 when nothing is open, 3 when only sliding screens are open, and 4 when any
     * floating screen, interstitial or custom screen exists. For example, one open social bar plus
     * one interstitial gives 4, because the second check overrides the first.
     */
    private int defineState() {
        int state = 1;
        if (openSlidingScreens > 0)
            state = 3;
        if (openFloatingScreens > 0 || interstitials > 0 || customScreens > 0)
            state = 4;
        return state;
    }
}
