package com.atlassian.android.core.analytics.storage;

import com.atlassian.android.core.analytics.model.AnalyticsEvent;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * In-memory first-in first-out queue of the events waiting to be dispatched. Callers and the
 * dispatch timer thread use it at the same time, so every method is synchronized.
 */
public class AnalyticsEventQueue {

    private final LinkedList<AnalyticsEvent> events = new LinkedList<>();

    public synchronized void addEvent(AnalyticsEvent event) {
        events.add(event);
    }

    /**
     * Removes and returns the oldest events, at most count of them; an empty list when none are
     * queued.
     */
    public synchronized List<AnalyticsEvent> dequeueNextEvents(int count) {
        List<AnalyticsEvent> next = new ArrayList<>();
        while (next.size() < count && !events.isEmpty()) {
            next.add(events.removeFirst());
        }
        return next;
    }

    public synchronized int storedEventCount() {
        return events.size();
    }
}
