/*
 * Describes one batch of roster changes of a single kind (inserts, updates or deletes) together
 * with the jids involved.
 */
package com.renrivik.events;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class RosterUpdatedEvent extends Event {

    public static enum RosterUpdateType {
        INSERTS,
        UPDATES,
        DELETES;
    }

    private final RosterUpdateType type;

    public RosterUpdateType getType() {
        return type;
    }

    public Set<String> getAffectedJids() {
        return affectedJids;
    }

    private final Set<String> affectedJids;

    public RosterUpdatedEvent(RosterUpdateType type, Collection<String> jids) {
        this.type = type;
        // Copied into a HashSet, so duplicates collapse and order is lost, e.g. ["a","a","b"]
        // gives {a, b}; a null collection throws NullPointerException.
        this.affectedJids = new HashSet<>(jids);
    }

    @Override
    public String toString() {
        return "RosterUpdatedEvent{" +
                "type=" + type +
                ", affectedJids=" + affectedJids +
                '}';
    }
}
