/*
 * Delivers session entity changes to a subclass, passing the entity type with its before and after
 * values. Delivery goes through Observer.run, so it is posted to the creating thread or made at
 * once, depending on threadSafe.
 */
package com.peldelix.sdk.observers;

import com.peldelix.sdk.Session;

public abstract class EntityChangedObserver extends Observer {


    public EntityChangedObserver(boolean threadSafe) {
        super(threadSafe);
    }

    public void callOnEntityChanged(final Session.Entity.Type entityType, final Session.Entity before, final Session.Entity after) {
        run(new Runnable() {
            @Override
            public void run() {
                onEntityChanged(entityType, before, after);
            }
        });
    }

    protected abstract void onEntityChanged(Session.Entity.Type entityType, Session.Entity before, Session.Entity after);
}
