/*
 * Non-sticky event describing a failed connection attempt with an optional exception, an optional
 * message and a flag saying whether a reconnect is already pending.
 */
package com.renrivik.events;

public class XMPPConnectionFailedEvent extends Event {
    private final Exception exception;
    private final String message;
    private final boolean reconnectPending;

    /**
     * Each two-argument constructor leaves the other detail null, so a handler can see a null
     * getException or a null getMessage; toString prints both either way.
     */
    public XMPPConnectionFailedEvent(String message, boolean reconnectPending) {
        this(null, message, reconnectPending);
    }

    public XMPPConnectionFailedEvent(Exception exception, boolean reconnectPending) {
        this(exception, null, reconnectPending);
    }

    /**
     * All constructors funnel here, so this is the single place the three fields are assigned.
     */
    public XMPPConnectionFailedEvent(Exception exception, String message, boolean reconnectPending) {
        this.exception = exception;
        this.message = message;
        this.reconnectPending = reconnectPending;
    }

    public String getMessage() {
        return message;
    }

    public Exception getException() {
        return exception;
    }

    public boolean isReconnectPending() {
        return reconnectPending;
    }

    @Override
    public String toString() {
        return "XMPPConnectionFailedEvent{" +
                "message='" + message + '\'' +
                ", reconnectPending=" + reconnectPending +
                ", exception=" + exception +
                '}';
    }
}
