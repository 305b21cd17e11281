/*
 * Event reporting whether unread counts are currently up to date, as a single flag fixed at
 * construction and shown by isUpToDate and toString.
 */
package com.renrivik.events;

public class UnreadCountStatusChangedEvent extends Event {
    private boolean upToDate;

    public UnreadCountStatusChangedEvent(boolean upToDate) {
        this.upToDate = upToDate;
    }

    public boolean isUpToDate() {
        return upToDate;
    }

    @Override
    public String toString() {
        return "UnreadCountStatusChangedEvent{" +
                "upToDate=" + upToDate +
                '}';
    }
}
