/*
 * Adapts Peldelix.InviteFriendsListener to a UnitiyInviteFriendsObserver, passing each callback
 * and the invited count through unchanged.
 */
package com.peldelix.sdk;

public class UnityInviteFriendsWrapper implements Peldelix.InviteFriendsListener {

    private UnitiyInviteFriendsObserver observer;

    public UnityInviteFriendsWrapper(UnitiyInviteFriendsObserver inviteFriendsObserver) {
        observer = inviteFriendsObserver;
    }

    @Override
    public void onInviteFriendsIntent() {
        observer.onInviteFriendsIntent();
    }

    @Override
    public void onInvitedFriends(int friendsInvited) {
        observer.onInvitedFriends(friendsInvited);
    }
}
