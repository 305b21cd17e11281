package com.renrivik.events;

/**
 * Posted when the XMPP connection closes, normally (no exception) or on an error.
 */
public class XMPPConnectionLostEvent extends Event {
    private final Exception exception;

    public XMPPConnectionLostEvent() {
        this(null);
    }

    public XMPPConnectionLostEvent(Exception exception) {
        this.exception = exception;
    }

    /**
     * Null when the connection was closed normally.
     */
    public Exception getException() {
        return exception;
    }

    @Override
    public String toString() {
        return "XMPPConnectionLostEvent{exception=" + exception + '}';
    }
}
