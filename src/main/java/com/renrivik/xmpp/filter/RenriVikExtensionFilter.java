/*
 * Passes any packet carrying an extension in either of two namespaces, whatever its element name;
 * all other packets are rejected.
 */
package com.renrivik.xmpp.filter;

import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.Packet;

public class RenriVikExtensionFilter implements PacketFilter {
    @Override
    public boolean accept(Packet packet) {
        return packet.getExtension("http://renrivik.com") != null || packet.getExtension("http://renrivik.com/protocol/muc#room") != null;
    }
}
