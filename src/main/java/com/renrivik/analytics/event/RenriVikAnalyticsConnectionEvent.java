/*
 * Carries two elapsed-time values with the event type: time since launch and time since the last
 * disconnection. The constructor takes launch time before disconnection time.
 */
package com.renrivik.analytics.event;

import com.renrivik.analytics.RenriVikAnalyticsEventType;

public class RenriVikAnalyticsConnectionEvent extends RenriVikAnalyticsEvent {

    public final long timeSinceDisconnection;
    public final long timeSinceLaunch;

    public RenriVikAnalyticsConnectionEvent(RenriVikAnalyticsEventType eventType, long timeSinceLaunch, long timeSinceDisconnection) {
        super(eventType);
        this.timeSinceDisconnection = timeSinceDisconnection;
        this.timeSinceLaunch = timeSinceLaunch;
    }
}
