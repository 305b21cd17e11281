/*
 * Carries a Room whose occupants have loaded; it does not extend Event, so it has no post() and
 * must be handed to a bus directly.
 */
package com.renrivik.events;

import com.renrivik.model.Room;

public class RoomOccupantsLoadedEvent {
    private final Room room;

    public RoomOccupantsLoadedEvent(Room room) {
        this.room = room;
    }

    public String getJid() {
        // A null room gives a null jid instead of throwing.
        if (room != null) {
            return room.jid;
        }

        return null;
    }

    public Room getRoom() {
        return room;
    }

    @Override
    public String toString() {
        return "RoomOccupantsLoadedEvent{" +
                "room=" + room +
                '}';
    }
}
