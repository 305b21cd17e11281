/*
 * Reports a destroyed room by carrying the Room model and the Smack MUCUser.Destroy element
 * received with it, both exposed exactly as given.
 */
package com.renrivik.events;

import com.renrivik.model.Room;

import org.jivesoftware.smackx.packet.MUCUser;

public class RoomDestroyedEvent extends Event {
    private final Room room;
    private final MUCUser.Destroy destroy;

    public RoomDestroyedEvent(Room room, MUCUser.Destroy destroy) {
        this.room = room;
        this.destroy = destroy;
    }

    public Room getRoom() {
        return room;
    }

    public MUCUser.Destroy getDestroy() {
        return destroy;
    }

    /**
     * Prints both parts, with destroy rendered by its own toString from Smack.
     */
    @Override
    public String toString() {
        return "RoomDestroyedEvent{" +
                "room=" + room +
                ", destroy=" + destroy +
                '}';
    }
}
