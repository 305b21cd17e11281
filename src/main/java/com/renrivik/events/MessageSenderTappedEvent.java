package com.renrivik.events;

/**
 * Sent when the sender of a message is tapped.
 */
public class MessageSenderTappedEvent extends Event {
    private String jid;

    public MessageSenderTappedEvent(String jid) {
        this.jid = jid;
    }

    /**
     * Returns the jid passed to the constructor, unchanged.
     */
    public String getFromJid() {
        return jid;
    }
}
