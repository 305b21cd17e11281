/*
 * Carries the jid chosen as a share target; receivers read it through getJid().
 */
package com.renrivik.events;

public class ShareTargetSelectedEvent extends Event {

    private final String jid;

    public ShareTargetSelectedEvent(String jid) {
        this.jid = jid;
    }

    public String getJid() {
        return jid;
    }

    @Override
    public String toString() {
        return "ShareTargetSelectedEvent{" +
                "jid='" + jid + '\'' +
                '}';
    }
}
