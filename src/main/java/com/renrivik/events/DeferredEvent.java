package com.renrivik.events;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Basically a wrapper class to allow certain events to only be delivered to some receivers.
 *
 * @param <T> Class type of receivers that this event should be delivered to
 */
public class DeferredEvent<T> extends Event {
    private final List<Event> events;
    private final Class<T> clazz;

    public DeferredEvent(Class<T> clazz, Event... events) {
        // Copies the varargs, so later changes to the caller's array don't reach the event. A null
        // array throws.
        this.events = new ArrayList<Event>(Arrays.asList(events));
        this.clazz = clazz;
    }

    public Event[] getEvents() {
        // Builds a fresh array on each call; changing it leaves the stored list untouched.
        return events.toArray(new Event[events.size()]);
    }

    public Class<T> getClazz() {
        return clazz;
    }
}
