package com.peldelix.sdk.plugins;

/**
 * The top-level interface for all plugins.
 *
 */
public interface Plugin {

    /**
     * The Facebook provider name for Peldelix plugins.
     */
    public static final String PROVIDER_FACEBOOK = "facebook";

    /**
     * The Google Plus provider name for Peldelix plugins.
     */
    public static final String PROVIDER_GOOGLE_PLUS = "googlePlus";

}
