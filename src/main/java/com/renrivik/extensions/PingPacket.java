/*
 * Defines a bare ping request written as <r/> and its reply written as <a/>, both with the same
 * fixed packet ID instead of a generated one.
 */
package com.renrivik.extensions;

import org.jivesoftware.smack.packet.Packet;

/**
 * Raw ping request and its response element.
 */
public class PingPacket extends Packet {
    public PingPacket() {
        setPacketID("ID_NOT_AVAILABLE");
    }
    
    public String toXML() {
        return "<r/>";
    }
    
    public static class Response extends Packet {
        public Response() {
            setPacketID("ID_NOT_AVAILABLE");
        }
        
        public String toXML(){
            return "<a/>";
        }
    }
}
