/*
 * Names, by jid alone, the room whose participants have loaded; unlike RoomOccupantsLoadedEvent it
 * holds no Room object.
 */
package com.renrivik.events;

public class RoomParticipantsLoadedEvent extends Event {
    private final String jid;

    public RoomParticipantsLoadedEvent(String jid) {
        this.jid = jid;
    }

    public String getJid() {
        return jid;
    }

    @Override
    public String toString() {
        return "RoomParticipantsLoadedEvent{" +
                "jid='" + jid + '\'' +
                '}';
    }
}
