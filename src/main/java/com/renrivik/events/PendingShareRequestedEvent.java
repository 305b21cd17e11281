/*
 * Sticky event holding a PendingShare; its static block runs once, at class initialization, and
 * registers PendingShareHandledEvent against this class.
 */
package com.renrivik.events;

import com.renrivik.model.PendingShare;

public class PendingShareRequestedEvent extends StickyEvent {
    /**
     * Package-private, so other classes in this package can read or reassign it without the
     * getter.
     */
    PendingShare pendingShare;

    static {
        //un-sticks this event once the share is handled
        registerUnstickEvent(PendingShareRequestedEvent.class, PendingShareHandledEvent.class);
    }


    public PendingShareRequestedEvent(PendingShare pendingShare) {
        this.pendingShare = pendingShare;
    }

    public PendingShare getPendingShare() {
        return pendingShare;
    }
}
