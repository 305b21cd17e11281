package com.renrivik.events;

import com.renrivik.RenriVikConnection;

/**
 * This class exists to notify the XMPPCommunicationQueue that a terminal event has occurred
 * and it's time to disconnect (and optionally invalidate credentials).
 */
public class ForceDisconnectEvent extends Event {
    public final RenriVikConnection connection;
    public final DisconnectedEvent.DisconnectType type;
    public final int reconnectDelay; //in seconds

    /**
     * Fields are public and final. reconnectDelay is in seconds, and no argument is checked, so a
     * null connection or type passes through.
     */
    public ForceDisconnectEvent(RenriVikConnection connection, DisconnectedEvent.DisconnectType type, int reconnectDelay) {
        this.connection = connection;
        this.type = type;
        this.reconnectDelay = reconnectDelay;
    }

}
