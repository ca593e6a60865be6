package com.peldelix.sdk.plugins;

import android.content.Context;

/**
 * Represents a plugin for integrating user identity from third-party authentication providers.
 *
 */
public interface AuthPlugin extends Plugin {

    /**
     * The observer that receives events when the {@link com.peldelix.sdk.plugins.AuthPlugin#verifyIdentity(Context, VerifyIdentityObserver, boolean)}
     * method has completed its processing.
     *
     */
    public interface VerifyIdentityObserver {
        /**
         * The verify identity process completed successfully.
         */
        void onComplete();

        /**
         * The verify identity process resulted in an error.
         * @param error the error that occurred during verification
         */
        void onError(Exception error);
    }

    /**
     * Verifies if this plugin has validated the user's identity from its authentication provider.
     * If the user has not been validated yet, this will initiate the validation process as appropriate.
     * @param context the calling activity's context
     * @param observer receives notifications as the verification process is completed
     * @param forceVerification indicates that the user must be prompted to verify their identity
     */
    void verifyIdentity(Context context, VerifyIdentityObserver observer, boolean forceVerification);

    /**
     * The observer that receives a notification when the {@link com.peldelix.sdk.plugins.AuthPlugin#clearIdentity(Context, ClearIdentityObserver)}
     * process has completed.
     *
     */
    public interface ClearIdentityObserver {
        /**
         * The clear identity process has completed.
         */
        void onComplete();
    }

    /**
     * Clear the user's identity.
     * @param context the calling activity's context
     * @param observer receives notification when the clear process has been completed.
     */
    void clearIdentity(Context context, ClearIdentityObserver observer);

}
