/*
 * Two comparators sort packets by the date in their delay extension, the first oldest first and
 * the second newest first. Each compares the dates when both packets have one, and otherwise puts
 * undated packets at one end.
 */
package com.renrivik;

import com.renrivik.extensions.DetailedDelayInformation;

import java.util.Comparator;
import java.util.Date;

import org.jivesoftware.smack.packet.Packet;

// Orders packets by the stamp of their 'urn:xmpp:delay' extension.
public class PacketComparators {

    public static class PacketComparator implements Comparator<Packet> {
        @Override
        public int compare(Packet p1, Packet p2) {
            // The cast throws ClassCastException if this namespace holds some other extension
            // type; a missing extension and a null stamp both count as no date.
            DetailedDelayInformation delay = (DetailedDelayInformation) p1.getExtension("urn:xmpp:delay");
            Date p1Stamp = delay != null ? delay.getStamp() : null;
            delay = (DetailedDelayInformation) p2.getExtension("urn:xmpp:delay");
            Date p2Stamp = delay != null ? delay.getStamp() : null;

            if (p1Stamp != null && p2Stamp != null) {
                return p1Stamp.compareTo(p2Stamp);
            } else if (p1Stamp == null && p2Stamp == null) {
                return 0;
            } else if (p1Stamp == null) {
                // An undated packet sorts after a dated one, and two undated packets compare
                // equal.
                return 1;
            } else {//p2Stamp == null
                return -1;
            }
        }
    }

    public static class PacketReverseComparator implements Comparator<Packet> {
        @Override
        public int compare(Packet p1, Packet p2) {
            DetailedDelayInformation delay = (DetailedDelayInformation) p1.getExtension("urn:xmpp:delay");
            Date p1Stamp = delay != null ? delay.getStamp() : null;
            delay = (DetailedDelayInformation) p2.getExtension("urn:xmpp:delay");
            Date p2Stamp = delay != null ? delay.getStamp() : null;

            if (p1Stamp != null && p2Stamp != null) {
                // The arguments are swapped, so stamps 09:00 and 10:00 give a positive result and
                // the 10:00 packet sorts first; below, undated packets go to the front instead of
                // the back.
                return p2Stamp.compareTo(p1Stamp);
            } else if (p1Stamp == null && p2Stamp == null) {
                return 0;
            } else if (p1Stamp == null) {
                return -1;
            } else {//p2Stamp == null
                return 1;
            }
        }
    }

}
