/*
 * Carries only a jid string, which is fixed at construction.
 */
package com.renrivik.events;

public class InitialHistoryLoadFailedEvent {
    private final String jid;

    public InitialHistoryLoadFailedEvent(String jid) {
        this.jid = jid;
    }

    public String getJid() {
        return jid;
    }
}
