/*
 * Carries a user's idle time in seconds inside a presence; toXML writes it as a seconds attribute
 * and the nested Provider reads it back from the same shape.
 */
package com.renrivik.extensions;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * How long the user has been idle, sent in a presence as
 * <query xmlns="jabber:iq:last" seconds="N"/> (XEP-0256).
 */
public class PresenceLastActivity implements PacketExtension {

    private final long idleTime;

    public PresenceLastActivity(long idleTime) {
        this.idleTime = idleTime;
    }

    /**
     * Seconds since the user was last active.
     */
    public long getIdleTime() {
        return idleTime;
    }

    @Override
    public String getElementName() {
        return "query";
    }

    @Override
    public String getNamespace() {
        return "jabber:iq:last";
    }

    @Override
    public String toXML() {
        return "<query xmlns=\"jabber:iq:last\" seconds=\"" + idleTime + "\"/>";
    }

    public static class Provider implements PacketExtensionProvider {
        public Provider() {
        }

        @Override
        public PacketExtension parseExtension(XmlPullParser parser) throws Exception {
            String seconds = parser.getAttributeValue(null, "seconds");
            // A missing seconds attribute gives 0; whitespace is trimmed first, so " 30 " gives
            // 30, and a non-numeric value throws NumberFormatException out of the parser.
            long idleTime = seconds == null ? 0 : Long.parseLong(seconds.trim());
            // Moves the parser to the query end tag so packet reading resumes after this
            // extension; any child content is ignored.
            while (!(parser.next() == XmlPullParser.END_TAG && "query".equals(parser.getName()))) {
                // skip the element's content
            }
            return new PresenceLastActivity(idleTime);
        }
    }
}
