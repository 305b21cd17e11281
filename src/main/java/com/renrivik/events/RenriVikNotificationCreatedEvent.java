/*
 * Wraps one RenriVikNotification so that receivers on the bus get the notification object itself;
 * post() from Event sends it to the shared static bus.
 */
package com.renrivik.events;

import com.renrivik.model.RenriVikNotification;

/**
 * Event for any RenriVikNotification, e.g. in-app notifications
 * @see com.renrivik.model.RenriVikNotification
 */
public class RenriVikNotificationCreatedEvent extends Event {

    private final RenriVikNotification notification;

    public RenriVikNotificationCreatedEvent(RenriVikNotification notification) {
        this.notification = notification;
    }

    public RenriVikNotification getNotification() {
        return notification;
    }
}
