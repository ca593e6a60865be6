package com.peldelix.sdk.plugins.internal;

import android.content.Context;

import com.peldelix.sdk.UI.FloatingScreen;
import com.peldelix.sdk.UI.LegacyLayer;
import com.peldelix.sdk.UI.content.AuthenticateWithFacebook;
import com.peldelix.sdk.plugins.AuthPlugin;

/**
 * The Peldelix Android plugin for Facebook.
 *
 */
public class FacebookPlugin implements AuthPlugin {

    /**
     * Singleton instance of the plugin.
     */
    private static FacebookPlugin instance = new FacebookPlugin();

    /**
     * Returns the singleton instance of this plugin.
     *
     * @return  the instance of the plugin
     */
    public static FacebookPlugin getInstance() {
        return instance;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void verifyIdentity(Context context, final VerifyIdentityObserver observer, boolean forceVerification) {
            FloatingScreen authenticateWithFacebook = new FloatingScreen(context);
            authenticateWithFacebook.addContentView(new AuthenticateWithFacebook(context, observer));
            LegacyLayer.getInstance().addFloatingScreen(authenticateWithFacebook);
    }

    @Override
    public void clearIdentity(final Context context, final ClearIdentityObserver observer) {
        if (observer != null)
            observer.onComplete();
    }

}
