/*
 * Callbacks that Unity code implements to hear about friend invitations.
 */
package com.peldelix.sdk;

public interface UnitiyInviteFriendsObserver {

    public void onInviteFriendsIntent();

    public void onInvitedFriends(int friendsInvited);

}
