/*
 * Event reporting that a user JID was kicked from a room JID; both strings are stored as given.
 */
package com.renrivik.events;

public class UserKickedEvent extends Event {
    private final String jid;
    private final String roomJid;

    /**
     * Arguments come room first, then user, the reverse of the field order, so swapping them at a
     * call site silently mixes the two.
     */
    public UserKickedEvent(String roomJid, String jid) {
        this.jid = jid;
        this.roomJid = roomJid;
    }

    public String getJid() {
        return jid;
    }

    public String getRoomJid() {
        return roomJid;
    }

    @Override
    public String toString() {
        return "UserKickedEvent{" +
                "jid='" + jid + '\'' +
                ", roomJid='" + roomJid + '\'' +
                '}';
    }
}
