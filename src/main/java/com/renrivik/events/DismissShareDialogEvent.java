/*
 * Sticky, data-free event tied to PendingShareRequestedEvent through unstick registration.
 */
package com.renrivik.events;

public class DismissShareDialogEvent extends StickyEvent {

    static {
        registerUnstickEvent(DismissShareDialogEvent.class, PendingShareRequestedEvent.class);
    }
}
