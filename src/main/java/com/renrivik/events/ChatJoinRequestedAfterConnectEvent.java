/*
 * Carries the jid of a chat to join once a connection exists, and compares events by that jid.
 */
package com.renrivik.events;

public class ChatJoinRequestedAfterConnectEvent extends Event {

    private String jid;

    public ChatJoinRequestedAfterConnectEvent(String jid) {
        this.jid = jid;
    }

    public String getJid() {
        return jid;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        ChatJoinRequestedAfterConnectEvent event = (ChatJoinRequestedAfterConnectEvent) o;

        // Null-safe comparison: two null jids are equal, while a null jid and a non-null jid are
        // not.
        return !(jid != null ? !jid.equals(event.jid) : event.jid != null);

    }

    @Override
    public int hashCode() {
        // Agrees with equals: a null jid hashes to 0, so equal events always share a hash.
        return jid != null ? jid.hashCode() : 0;
    }
}
