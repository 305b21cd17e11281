package com.renrivik.events;

import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.util.StringUtils;

/**
 * Occurs whenever the XMPP server sends a presence update change over the wire, which is usually when
 * someone comes online, goes offline, or changes their status message.
 */
public class PresenceChangedEvent extends Event {
    private final Presence presence;
    private final String bareJid;

    /**
     * A null presence throws NullPointerException when getFrom is called.
     */
    public PresenceChangedEvent(Presence presence) {
        this.presence = presence;

        // A presence with no sender gives a null bareJid. Otherwise the resource is stripped, e.g.
        // "a@b/phone" becomes "a@b".
        if (presence.getFrom() != null) {
            this.bareJid = StringUtils.parseBareAddress(presence.getFrom());
        } else {
            this.bareJid = null;
        }
    }

    public Presence getPresence() {
        return presence;
    }

    public String getBareJid() {
        return bareJid;
    }

    @Override
    public String toString() {
        return "PresenceChangedEvent{" +
                "presence=" + presence +
                ", bareJid='" + bareJid + '\'' +
                '}';
    }
}
