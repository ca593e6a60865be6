/*
 * Login button that shows a logo and a localised caption on a rounded background. On click, it
 * starts identity verification through the auth plugin found for PROVIDER_FACEBOOK. An optional
 * FacebookButtonObserver hears when the attempt starts, succeeds or fails. The start call comes
 * straight from the click handler, while success and failure are posted to Peldelix.mainHandler by
 * verifyIdentityObserver, which also logs each error.
 */
package com.peldelix.sdk.UI.components;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.StateListDrawable;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peldelix.sdk.Peldelix;
import com.peldelix.sdk.Utilities;
import com.peldelix.sdk.plugins.AuthPlugin;
import com.peldelix.sdk.plugins.Plugin;
import com.peldelix.sdk.plugins.PluginManager;
import com.peldelix.sdk.strings.Localisation;
import com.peldelix.sdk.util.CompatibilityManager;
import com.peldelix.sdk.util.Log;

public class FacebookButton extends LinearLayout {

    /**
     * Callbacks for one login attempt: started comes first, then success or failure once the
     * plugin reports back through verifyIdentityObserver.
     */
    public interface FacebookButtonObserver {
        void onFacebookLoginStarted();
        void onFacebookLoginSuccess();
        void onFacebookLoginFailure();
    }

    private FacebookButtonObserver facebookButtonObserver;

    /**
     * May be set or replaced at any time. With no observer, clicks still start verification, but
     * nobody is told of the outcome.
     */
    public void setFacebookButtonObserver(FacebookButtonObserver facebookButtonObserver) {
        this.facebookButtonObserver = facebookButtonObserver;
    }

    public FacebookButton(Context context) {
        super(context);
        Utilities.Scaler scaler = new Utilities.Scaler(context);

        StateListDrawable stateListDrawable = new StateListDrawable();

        RoundedDrawable offDrawable = new RoundedDrawable(0xff3b5998, scaler.scale(3));
        // StateListDrawable uses the first entry whose state matches, so the pressed entry must
        // come first. While pressed, the background is null and nothing is drawn; otherwise it is
        // the rounded fill with radius scaler.scale(3).
        stateListDrawable.addState(new int[] {android.R.attr.state_pressed}, null);
        stateListDrawable.addState(new int[] {-android.R.attr.state_pressed}, offDrawable);

        CompatibilityManager.viewSetBackground(this, stateListDrawable);

        // base 64 encoded PNG of the facebook icon
        String facebook_logo = "iVBORw0KGgoAAAANSUhEUgAAAE4AAABOCAYAAACOqiAdAAAABHNCSVQICAgIfAhkiAAAAAlwSFlzAAAK6wAACusBgosNWgAAABx0RVh0U29mdHdhcmUAQWRvYmUgRmlyZXdvcmtzIENTNui8sowAAALwSURBVHic7Zy/axRREIC/2cQfoAgHYhE0iiLBGDGVCFoJFraiiH+Ams7KQktrbUxjZymi2AeDhZyFvxVsUsRCIVipkSSg5+1YbEKCxGTf5Pb27e187b3ZN/fxZvftPhhhBaq6HRgDzgEjwDbqzTzwEXgE3BWROVUFQJZGqOpJ4AEwUEaGFWAGuAA0YVHcorSnwKby8qoELeAU0JTF8pzCV1peZoChhOye5tLyMwCMiaq+AI6VnU3FeCmq+hu/t4XSEl16vjpBJGUnUFVcnBEXZ8TFGekvO4EO8QV4ArwHpoEFsp1CA9gDHAQOAKPAzk5MWGVxCjwExtM0fd7X15drd6Cqe8n2rceB08ARy+RV3Y68Aq6IyLuNXkhVB4HzwK2QuCqKuw1cF5FWJy8a6qFqpXpVRO6UnQRU66l6MxZpUJ1SnUjT9EzeB4CFUA9VELcAHBKRz0VOEuqhCqU6XrQ0C7GvuDawW0S+Fj1Rr624yW5IsxC7uImyE/gfsYt7Yw1U1X5VvaSqk6r6Tdch9Pqxb4CnLUGqOkJ2iDzU2XSWiV3cfGiAqh4FngE7Op/OMrGXahCqugV4TMHSIH5xuwLHXwb2F5HIv8Qubmvg+IuFZLEKsW+AGyLyI+/gbp4Rx77ictNut4UuHqz3jLgiv5ysRs+I6zYuzoiLM1Lmm8M+YHatAWmarvn7KjSMudwAroUElCluNmSrkQfr9VQ1+J3WSzVjNDSg9uJUtQEMhsbVXhyG1QYuDlycGRdnxMWFoqqbgWFLbK3FAYcx7mXrLs5UpuDizOJ67Qtw1/5L3VecGRdnxMUZcXFGXJwRF2fExRlxcUZcnBEXZ8TFGXFxRlycERdnxMUZcXFGXJwRF2fExRlxcUZcnBEXZyQha5jphNFKgA13i6khrxOy/kROGPdjb2cb40n+J2A4EZE5so7Kfq9bn5/AWeBXAiAiTbKOyjNlZhU5U8AJ4AOs6HUOUTaJL7tUvwNvyXrA3xORP0tT/AVHWQSNce2cnwAAAABJRU5ErkJggg==";
        byte[] bytes = Base64.decode(facebook_logo, Base64.DEFAULT);
        ImageView facebookLogo = new ImageView(context);
        // A 40 by 40 scaled box with 8 padding on each side leaves 24 for the image, which
        // CENTER_INSIDE shrinks to fit but never enlarges.
        facebookLogo.setLayoutParams(new LayoutParams(scaler.scale(40), scaler.scale(40)));
        facebookLogo.setPadding(scaler.scale(8), scaler.scale(8), scaler.scale(8), scaler.scale(8));
        facebookLogo.setImageBitmap(BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
        facebookLogo.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        this.addView(facebookLogo);

        // Zero width with weight 1 gives the caption all the width left after the logo.
        // MATCH_PARENT height with centre gravity puts the text in the middle of the button.
        LayoutParams layout = new LayoutParams(0, LayoutParams.MATCH_PARENT);
        layout.weight = 1;

        TextView connectWithFacebookText = new TextView(context);
        connectWithFacebookText.setLayoutParams(layout);
        connectWithFacebookText.setText(Localisation.getStrings().LogInConnectWithFacebook);
        connectWithFacebookText.setTextSize(16);
        connectWithFacebookText.setTypeface(Typeface.DEFAULT_BOLD);
        connectWithFacebookText.setTextColor(0xffffffff);
        connectWithFacebookText.setGravity(Gravity.CENTER);
        this.addView(connectWithFacebookText);

        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (facebookButtonObserver != null) {
                    // Called synchronously on the click thread, before the plugin is even looked
                    // up.
                    facebookButtonObserver.onFacebookLoginStarted();
                }
                // The plugin is looked up again on every click, so it reflects whatever the
                // PluginManager singleton holds at that moment.
                PluginManager.getInstance()
                        .findPluginForProvider(Plugin.PROVIDER_FACEBOOK, AuthPlugin.class)
                        .verifyIdentity(getContext(), verifyIdentityObserver, true);
            }
        });
    }

    /**
     * Created as a field initialiser, so it exists once the constructor body runs and before any
     * click can pass it to verifyIdentity.
     */
    AuthPlugin.VerifyIdentityObserver verifyIdentityObserver = new AuthPlugin.VerifyIdentityObserver() {
        @Override
        public void onComplete() {
            if (facebookButtonObserver != null) {
                // Posting hands the callback to Peldelix.mainHandler's thread instead of running
                // it on whichever thread the plugin reports from.
                Peldelix.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        facebookButtonObserver.onFacebookLoginSuccess();
                    }
                });
            }
        }

        @Override
        public void onError(Exception e) {
            if (facebookButtonObserver != null) {
                Peldelix.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        facebookButtonObserver.onFacebookLoginFailure();
                    }
                });
            }
            // Logged whether or not an observer is set, right after the failure is posted and
            // before it has run.
            Log.e("Peldelix FacebookButton", e.toString());
        }
    };
}
