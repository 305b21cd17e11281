/*
 * Selects messages from one conversation partner that were stamped before a cut-off time. accept
 * parses the message's microsecond timestamp string, compares it with the cut-off and matches the
 * sender against the stored JID. A missing timestamp or one that fails to parse makes it reject
 * the packet.
 */
package com.renrivik.xmpp.filter;

import com.atlassian.android.core.logging.Sawyer;
import com.renrivik.util.JIDUtils;

import org.apache.commons.lang3.StringUtils;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;

public class HistoryFilter implements PacketFilter {
    private static final String TAG = "HistoryFilter";
    private long beforeTime;
    private String jid;

    public HistoryFilter(long beforeTime, String jid) {
        this.beforeTime = beforeTime;
        // Stored through JIDUtils.bare so it has the same form as the sender, which accept also
        // passes through bare before comparing.
        this.jid = JIDUtils.bare(jid);
    }

    @Override
    public boolean accept(Packet packet) {
        if (packet.getClass() != Message.class) {
            return false;
        }

        String timeStr = null;
        try {
            timeStr = ((Message)packet).getTimestampWithMicroseconds();
            if (timeStr == null) {
                return false;
            }
            return getTimeFromMicrosString(timeStr) < beforeTime && JIDUtils.bare(packet.getFrom()).equals(jid);
        }
        catch (NumberFormatException ex) {
            Sawyer.d(TAG, "Failed to parse time string: %s", timeStr);
            return false;
        }
    }

    /**
     * @param micros A string containing timestamp in microseconds, e.g "1423496149035559.410"
     * @return The timestamp in milliseconds
     * @throws NumberFormatException
     */
    public static long getTimeFromMicrosString(String micros) throws NumberFormatException{
        // The dot is removed, and the resulting digit string is divided by 1000 and truncated; for
        // example "12.345" becomes 12345, then 12.345, then 12.
        String micrNoDec = StringUtils.replace(micros, ".", "");
        Double micrD = Double.parseDouble(micrNoDec);
        return (long)(micrD / 1000);
    }
}
