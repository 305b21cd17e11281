/*
 * Tests a packet against three emptiness conditions in one boolean expression; anything whose
 * class is not exactly Message is rejected.
 */
package com.renrivik.xmpp.filter;

import org.apache.commons.lang3.StringUtils;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;

/**
 * Accepts messages that have no body, no subject and no replacement extension.
 */
public class EmptyMessageFilter implements PacketFilter {

    @Override
    public boolean accept(Packet packet) {
        if (packet.getClass() == Message.class) {
            Message msg = (Message)packet;

            // A correction carrying the message-correct replace extension is never counted as
            // empty, even when it has no body and no subject.
            return StringUtils.isEmpty(msg.getBody()) && StringUtils.isEmpty(msg.getSubject())
                    && packet.getExtension("replace", "urn:xmpp:message-correct:0") == null;
        }
        return false;
    }
}
