package com.renrivik.events;

/**
 * Stays stuck only while connecting. Full connection, loss or failure clears it.
 */
public class XMPPConnectingEvent extends StickyEvent {
    static {
        /* Events that make this unstick */
        registerUnstickEvent (XMPPConnectingEvent.class, FullyConnectedEvent.class);

        /* Unless it throws an error */
        registerUnstickEvent(XMPPConnectingEvent.class, XMPPConnectionLostEvent.class);
        registerUnstickEvent(XMPPConnectingEvent.class, XMPPConnectionFailedEvent.class);
    }
}
