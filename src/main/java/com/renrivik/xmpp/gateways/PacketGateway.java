package com.renrivik.xmpp.gateways;

import com.renrivik.RenriVikConnection;

/**
 * Interface for gateways, which are responsible for listening
 * for incoming XMPP packets and routing them to the appropriate
 * places.
 *
 */
public interface PacketGateway {
    void registerConnection(RenriVikConnection connection);
}
