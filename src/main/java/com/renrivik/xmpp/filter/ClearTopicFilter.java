/*
 * Decides whether an incoming packet passes by a chain of checks that must all hold, returning
 * false as soon as one of them fails.
 */
package com.renrivik.xmpp.filter;

import org.apache.commons.lang3.StringUtils;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;

/**
 * Accepts messages that have a sender, a recipient and a type, but no subject.
 */
public class ClearTopicFilter implements PacketFilter {

    @Override
    public boolean accept(Packet packet) {
        // Compares the runtime class exactly, so subclasses of Message are rejected before the
        // cast below.
        if (packet.getClass() == Message.class
                && !StringUtils.isEmpty(packet.getFrom())
                && !StringUtils.isEmpty(packet.getTo())) {
            Message message = (Message)packet;
            if (!StringUtils.isEmpty(message.getType().name())) {
                if (StringUtils.isEmpty(message.getSubject())) {
                    return true;
                }
            }
        }
        return false;
    }
}
