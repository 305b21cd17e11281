package com.renrivik.events;

import de.greenrobot.event.EventBus;

/**
 * class which sends out event to the bus.
 */
public class Event {
    public static final String EVENT_LOGGER_TAG = "EventLogger";


    /**
     * Contains reference to the EventBus this class posts/receives to/from.
     * By default it uses the global default EventBus, but this can be replaced.
     */
    public static EventBus eventBus = EventBus.getDefault();

    /**
     * Posts to whichever bus eventBus holds at call time. Replacing the field redirects every
     * later post.
     */
    public void post() {
        eventBus.post(this);
    }
}
