/*
 * Sticky event recording a change from an old to a new integer version, kept on the bus for late
 * handlers. It registers no unstick trigger, so it stays until StickyEvent.unstick or unstickAll
 * removes it.
 */
package com.renrivik.events;

public class VersionChangedEvent extends StickyEvent {
    private int oldVersion;
    private int newVersion;

    public VersionChangedEvent(int oldVersion, int newVersion) {
        this.oldVersion = oldVersion;
        this.newVersion = newVersion;
    }

    public int getNewVersion() {
        return newVersion;
    }

    public int getOldVersion() {
        return oldVersion;
    }

    @Override
    public String toString() {
        return "VersionChangedEvent {oldVersion = " + oldVersion + ", newVersion = " + newVersion + "}";
    }
}
