/*
 * Sticky event carrying the roster size once the roster first loads.
 */
package com.renrivik.events;

public class InitialRosterLoadedEvent extends StickyEvent {
    public int sizeOfRoster;

    public InitialRosterLoadedEvent(int sizeOfRoster) {
        this.sizeOfRoster = sizeOfRoster;
    }
}
