/*
 * Sticky, data-free event whose static block registers three connection events as unstick
 * triggers: connecting, connection lost and connection failed.
 */
package com.renrivik.events;

public class FullyConnectedEvent extends StickyEvent {

    static {
        registerUnstickEvent(FullyConnectedEvent.class, XMPPConnectingEvent.class);
        registerUnstickEvent(FullyConnectedEvent.class, XMPPConnectionLostEvent.class);
        registerUnstickEvent(FullyConnectedEvent.class, XMPPConnectionFailedEvent.class);
    }

}
