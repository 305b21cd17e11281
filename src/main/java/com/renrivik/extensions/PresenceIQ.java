/*
 * Sends a presence query as an IQ whose child element is a RenriVikPresenceExtension named query,
 * so the user IDs added here are serialized by that extension. Equality and hashing include the
 * extension's contents.
 */
package com.renrivik.extensions;

import java.util.Collection;

import org.jivesoftware.smack.packet.IQ;

public class PresenceIQ extends IQ {

    private final RenriVikPresenceExtension presenceExt;

    public PresenceIQ() {
    	this(IQ.Type.GET);
    }
    
    public PresenceIQ(IQ.Type type) {
    	setType(type);
        presenceExt = new RenriVikPresenceExtension("query");
        // Only SET requests get an action attribute; GET leaves action null, so the query has
        // none.
        if(IQ.Type.SET.equals(type)) {
        	// a set request carries the presence filter action
        	presenceExt.action = "presence_filter";
        }
    }

    public PresenceIQ(IQ.Type type, Collection<Integer> userIds) {
		this(type);
		addUserIds(userIds);
	}

    public void addUserIds(Collection<Integer> userIds) {
		presenceExt.addAllUserIds(userIds);
	}

    @Override
    public String getChildElementXML() {
        return presenceExt.toXML();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // Also requires the IQ-level fields compared by the superclass equals to match.
        if (!super.equals(o)) return false;

        PresenceIQ presenceIQ = (PresenceIQ) o;

        if (!presenceExt.equals(presenceIQ.presenceExt)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + presenceExt.hashCode();
        return result;
    }

    @Override
    public String toString() {
        // Returns the full stanza XML from toXML rather than a field summary.
        return toXML();
    }
}
