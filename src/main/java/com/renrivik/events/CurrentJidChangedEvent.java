package com.renrivik.events;

/**
 * This is sent when the jid that should be highlighted in the left nav has changed
 */
public class CurrentJidChangedEvent extends Event {

    private final String jid;

    /**
     * Stored as given; unlike FileAddedEvent, it is not passed through JIDUtils.bare.
     */
    public CurrentJidChangedEvent(String jid) {
        this.jid = jid;
    }

    public String getJid() {
        return jid;
    }

    @Override
    public String toString() {
        return "CurrentJidChangedEvent{" +
                "jid='" + jid + '\'' +
                '}';
    }
}
