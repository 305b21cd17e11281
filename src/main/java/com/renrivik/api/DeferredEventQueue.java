/*
 * Holds events back until an event of a given class has been posted on Event.eventBus, then posts
 * them. It registers itself on the bus when built. It buffers each DeferredEvent's payload under
 * its target class unless a sticky event of that class already exists, and flushes that buffer
 * when a matching event arrives.
 */
package com.renrivik.api;

import com.renrivik.events.DeferredEvent;
import com.renrivik.events.Event;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.ConcurrentHashMap;

public class DeferredEventQueue {

    private ConcurrentHashMap<Class, ArrayList<Event>> queue;

    public DeferredEventQueue() {
        queue = new ConcurrentHashMap<>();
        Event.eventBus.register(this);
    }

    public void onEvent(DeferredEvent event) {
        if (Event.eventBus.getStickyEvent(event.getClazz()) != null) {
            Event[] events = event.getEvents();
            for (Event e : events) {
                e.post();
            }
        } else {
            if (queue.get(event.getClazz()) == null) {
                queue.put(event.getClazz(), new ArrayList<Event>());
            }
            queue.get(event.getClazz()).addAll(Arrays.asList(event.getEvents()));
        }
    }

    public void onEvent(Event event) {
        // Ignore Deferred Events
        if (event instanceof DeferredEvent) {
            return;
        }
        // Matching uses the exact runtime class, so a subclass of the target does not flush the
        // buffer. After flushing, the key stays in the map with an empty list.
        if (queue.containsKey(event.getClass())) {
            for (Event e : queue.get(event.getClass())) {
                e.post();
            }
            queue.get(event.getClass()).clear();
        }
    }

    public int size() {
        int size = 0;
        for (ArrayList<Event> l : queue.values()) {
            size += l.size();
        }
        return size;
    }
}
