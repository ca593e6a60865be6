/*
 * Passes an event type and its untyped details to onReceive through Observer.run, so delivery is
 * posted or immediate according to threadSafe.
 */
package com.peldelix.sdk.observers;

import com.peldelix.sdk.events.Event;

public abstract class EventObserver extends Observer {

    public EventObserver(boolean threadSafe) {
        super(threadSafe);
    }

    public void callOnReceive(final Event.Type type, final Object details) {
        run(new Runnable() {
            @Override
            public void run() {
                onReceive(type, details);
            }
        });
    }

    public abstract void onReceive(Event.Type type, Object details);
}
