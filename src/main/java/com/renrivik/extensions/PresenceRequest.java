/*
 * Builds an IQ get request whose child element is a presence extension named "query", holding the
 * user id of each added JID; the request XML is whatever that extension serializes.
 */
package com.renrivik.extensions;

import java.util.Collection;

import org.jivesoftware.smack.packet.IQ;

import com.renrivik.util.JIDUtils;

public class PresenceRequest extends IQ {
    private final RenriVikPresenceExtension presenceExt;

    public PresenceRequest() {
        setType(IQ.Type.GET);
        presenceExt = new RenriVikPresenceExtension("query");
    }

    public void addJids(Collection<String> jids) {
        for (String jid : jids) {
            presenceExt.addUserId(JIDUtils.getJidUserId(jid));
        }
    }

    @Override
    public String getChildElementXML() {
        return presenceExt.toXML();
    }
}
