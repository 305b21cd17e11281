/*
 * Event naming the JID whose unread mention count changed; unlike SyncLeaveEvent, the JID is
 * stored exactly as given, without normalization.
 */
package com.renrivik.events;

public class UnreadMentionCountChangedEvent extends Event {
    private final String jid;

    public UnreadMentionCountChangedEvent(String jid) {
        this.jid = jid;
    }

    public String getJid() {
        return jid;
    }

    @Override
    public String toString() {
        return "UnreadMentionCountChangedEvent{" +
                "jid='" + jid + '\'' +
                '}';
    }
}
