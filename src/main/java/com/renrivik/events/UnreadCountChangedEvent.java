/*
 * Event naming the JID whose unread count changed; it holds no count itself, and the JID is stored
 * exactly as given.
 */
package com.renrivik.events;

public class UnreadCountChangedEvent extends Event {
    private final String jid;

    public UnreadCountChangedEvent(String jid) {
        this.jid = jid;
    }

    public String getJid() {
        return jid;
    }

    @Override
    public String toString() {
        return "UnreadCountChangedEvent{" +
                "jid='" + jid + '\'' +
                '}';
    }
}
