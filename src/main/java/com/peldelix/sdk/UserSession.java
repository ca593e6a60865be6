package com.peldelix.sdk;

import com.peldelix.sdk.communication.Cache;
import com.peldelix.sdk.observers.EntityChangedObserver;
import com.peldelix.sdk.resource.ResourceFactory;
import com.peldelix.sdk.resources.Entity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class UserSession {

    /** User verification state. */
    public enum State {

        /** User is currently unidentified (but can be verified). */
        unidentified,

        /** User is currently being verified. */
        verifying,

        /** User is currently verified. */
        verified,

        /** User is currently being cleared. */
        cleaning
    }

    /**
     * Interface for objects that wish to observe the details about the current user session.
     */
    public static interface UserSessionObserver {
        /**
         * Callback for when the user session is updated (when the verification state changes).
         *
         * @param session UserSession instance from which to get user session details
         */
        void onUserSessionUpdated(UserSession session);
    }

    private static final UserSession instance = new UserSession();

    public static synchronized UserSession getInstance() {
        return instance;
    }

    private List<UserSessionObserver> userSessionObservers = new ArrayList<UserSessionObserver>();

    private State state = State.unidentified;

    private Entity user;

    protected UserSession() {
        Session.addEntityChangedObserver(new EntityChangedObserver(true) {
            @Override
            protected void onEntityChanged(Session.Entity.Type entityType, Session.Entity before, Session.Entity after) {
                if (entityType == Session.Entity.Type.USER && after == null) {
                    UserSession.this.update(State.unidentified);
                }
            }
        });
    }

    /**
     * Returns the current verification state of the user.
     *
     * @return User state
     */
    public State getState() {
        return state;
    }

    /**
     * If the user is verified, returns a user resource representing the verified user.
     *
     * @return User resource if user is verified, null otherwise
     */
    public Entity getUser() {
        return user;
    }

    /**
     * Indicates whether a clean() operation can be performed currently.
     */
    public boolean canClean() {
        return state == State.verified;
    }

    /**
     * Indicates whether a verify() operation can be performed currently.
     */
    public boolean canVerify() {
        return state != State.cleaning && state != State.verifying;
    }

    public void addUserSessionObserver(UserSessionObserver observer) {
        userSessionObservers.add(observer);
    }

    public void removeUserSessionObserver(UserSessionObserver observer) {
        userSessionObservers.remove(observer);
    }

    public synchronized void update(State state, Entity user) {
        this.state = state;
        this.user = user;
        notifyAllObservers();
    }

    public synchronized void update(State state) {
        update(state, null);
    }

    private void notifyAllObservers() {
        for (UserSessionObserver observer : userSessionObservers) {
            if (observer != null) {
                observer.onUserSessionUpdated(this);
            }
        }
    }

    protected void restore() {
        try {
            Session session = Session.getInstance();
            if (session.has(Session.Entity.Type.USER)) {
                String json = new String(Cache.getInstance().retrieve("users/" + session.get(Session.Entity.Type.USER), null));
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("data", new JSONObject(json));
                jsonObject.put("uri", "users/" + session.get(Session.Entity.Type.USER));

                Entity user = new ResourceFactory<Entity>(Entity.class, jsonObject).get(0);
                update(State.verified, user);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
