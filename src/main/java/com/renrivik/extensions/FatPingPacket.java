package com.renrivik.extensions;

import org.jivesoftware.smack.packet.IQ;

/**
 * A ping as specified in XEP-0199, sent as an IQ.
 */
public class FatPingPacket extends IQ {
    /**
     * The ping payload is fixed, and the element carries only its namespace.
     */
    public String getChildElementXML() {
        return "<ping xmlns='urn:xmpp:ping'/>";
    }
}
