/*
 * Stand-in for org.jivesoftware.smack.RosterStorage of the modified Smack 3.x the app was built on
 * (not served), written from the app's callers: where a connection keeps the roster items it
 * receives (see Connection.setRosterStorage).
 */
package org.jivesoftware.smack;

import java.util.Collection;
import java.util.List;

import org.jivesoftware.smack.packet.RosterPacket;

public interface RosterStorage {

    List<RosterPacket.Item> getEntries();

    String getRosterVersion();

    /**
     * Keeps the items of one roster packet, with the roster version it carried.
     */
    void addEntries(List<RosterPacket.Item> rosterItems, String version);

    /**
     * Forgets the items with these jids.
     */
    void removeEntries(Collection<String> jids);
}
