package com.renrivik.events;

/**
 * Occupants were added to or removed from an open room.
 */
public class RoomOccupancyChangedEvent extends Event {

    public enum Type {
        ADDED,
        REMOVED
    }

    private final Type type;

    public RoomOccupancyChangedEvent(Type type) {
        this.type = type;
    }

    public Type getType() {
        return type;
    }
}
