/*
 * Base analytics event that adds a fixed event type to the app's Event. Subclasses extend it with
 * measured fields, and toString reports only the type.
 */
package com.renrivik.analytics.event;

import com.renrivik.analytics.RenriVikAnalyticsEventType;
import com.renrivik.events.Event;

public class RenriVikAnalyticsEvent extends Event {

    public final RenriVikAnalyticsEventType eventType;

    public RenriVikAnalyticsEvent(RenriVikAnalyticsEventType eventType) {
        this.eventType = eventType;
    }

    @Override
    public String toString() {
        return "RenriVikAnalyticsEvent{" +
                "eventType=" + eventType +
                '}';
    }
}
