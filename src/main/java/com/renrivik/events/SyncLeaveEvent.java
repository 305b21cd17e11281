/*
 * Event carrying a room or user JID that is passed through JIDUtils.bare at construction, so every
 * reader gets that normalized value rather than the raw argument.
 */
package com.renrivik.events;

import com.renrivik.util.JIDUtils;

public class SyncLeaveEvent extends Event {
    private final String jid;

    public SyncLeaveEvent(String jid) {
        this.jid = JIDUtils.bare(jid);
    }

    public String getJid() {
        return jid;
    }

    @Override
    public String toString() {
        return "SyncLeaveEvent{" +
                "jid=" + jid +
                '}';
    }
}
