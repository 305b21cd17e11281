package com.renrivik.events;

/**
 * Sent periodically to allow the UI to tell the user how long until the next reconnect will occur.
 */
public class ConnectProgressEvent extends Event {
    /**
     * secondsLeftToReconnect will be set to this value when no
     * automatic reconnection attempts will be made and user intervention is required.
     */
    public static final int FLAG_MANUAL_RECONNECT_REQUIRED = -1;

    /**
     * Seconds until the next automatic reconnect, or FLAG_MANUAL_RECONNECT_REQUIRED.
     */
    private final int secondsLeftToReconnect;

    public int getSecondsLeftToReconnect() {
        return secondsLeftToReconnect;
    }

    /**
     * Only the exact value -1 counts. Zero or any other negative value gives false.
     */
    public boolean isManualReconnectRequired() {
        return secondsLeftToReconnect == FLAG_MANUAL_RECONNECT_REQUIRED;
    }

    public ConnectProgressEvent(int secondsLeftToReconnect) {
        this.secondsLeftToReconnect = secondsLeftToReconnect;
    }

    @Override
    public String toString() {
        return "ConnectProgressEvent{" +
                "secondsLeftToReconnect=" + secondsLeftToReconnect +
                '}';
    }
}
