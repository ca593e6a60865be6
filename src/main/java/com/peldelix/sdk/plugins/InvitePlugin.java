package com.peldelix.sdk.plugins;

import android.content.Context;

/**
 * Represents a plugin for sending invitations to friends for playing a game.
 *
 */
public interface InvitePlugin extends Plugin {

    /**
     * Callback to receive results of a call to {@link InvitePlugin#inviteFriends(Context, InviteFriendsObserver)}.
     *
     */
    public interface InviteFriendsObserver {

        /**
         * Callback that the request to invite friends was completed.
         *
         * @param numInvited the number of friends that were invited, if available; -1 if not available
         */
        public void onComplete(int numInvited);

        /**
         * Callback that the request to invite friends was cancelled.
         */
        public void onCancel();

        /**
         * Callback that the request to invite friends returned with an error.
         *
         * @param ex the error that occurred
         */
        public void onError(Exception ex);

    }

    /**
     * Request to invite one or more friends to play the game using this provider's invitation system.
     *
     * @param context   the calling activity's context
     * @param observer  the callback to execute when the process is completed
     */
    public void inviteFriends(Context context, InviteFriendsObserver observer);

}
