/*
 * Sent when a connection attempt begins; the flag tells a first connect apart from a reconnect.
 */
package com.renrivik.events;

public class ConnectStartedEvent extends Event {
    private final boolean reconnect;

    public boolean isReconnect() {
        return reconnect;
    }

    public ConnectStartedEvent(boolean reconnect) {
        this.reconnect = reconnect;
    }

    @Override
    public String toString() {
        return "ConnectStartedEvent{" +
                "reconnect=" + reconnect +
                '}';
    }
}
