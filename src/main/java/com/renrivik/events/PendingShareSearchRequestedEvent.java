package com.renrivik.events;

import com.renrivik.model.PendingShare;

/**
 * This event is needed instead of re-using the {@link PendingShareRequestedEvent} in the event that
 * the user requests a share when there is another share in progress.
 */
public class PendingShareSearchRequestedEvent extends StickyEvent {
    PendingShare pendingShare;

    static {
        //un-sticks this event once the share is handled
        registerUnstickEvent(PendingShareSearchRequestedEvent.class, PendingShareHandledEvent.class);
    }

    /**
     * Same payload as PendingShareRequestedEvent but a separate class. Both can be held at once,
     * and both are registered against PendingShareHandledEvent.
     */
    public PendingShareSearchRequestedEvent(PendingShare pendingShare) {
        this.pendingShare = pendingShare;
    }

    public PendingShare getPendingShare() {
        return pendingShare;
    }
}
