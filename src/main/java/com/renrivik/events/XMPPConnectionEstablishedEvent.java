/*
 * Sticky event holding the live RenriVikConnection once the XMPP connection is established. The
 * static block registers it with StickyEvent's unsticker so the bus drops it when a new connecting
 * event, a failure or a loss is posted; those triggers exist only after this class has been
 * initialized.
 */
package com.renrivik.events;

import com.renrivik.RenriVikConnection;

public class XMPPConnectionEstablishedEvent extends StickyEvent {
    private final RenriVikConnection connection;

    static {
        /* Events that make this unstick */
        registerUnstickEvent(XMPPConnectionEstablishedEvent.class, XMPPConnectingEvent.class);
        registerUnstickEvent(XMPPConnectionEstablishedEvent.class, XMPPConnectionFailedEvent.class);
        registerUnstickEvent(XMPPConnectionEstablishedEvent.class, XMPPConnectionLostEvent.class);
    }

    public XMPPConnectionEstablishedEvent(RenriVikConnection connection) {
        this.connection = connection;
    }

    public RenriVikConnection getConnection() {
        return connection;
    }

    @Override
    public String toString() {
        return "XMPPConnectionEstablishedEvent{" +
                "connection=" + connection +
                '}';
    }
}
