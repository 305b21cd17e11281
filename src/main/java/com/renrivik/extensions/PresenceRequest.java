package com.renrivik.extensions;

import java.util.Collection;

import org.jivesoftware.smack.packet.IQ;

public class PresenceRequest extends IQ {
    private final RenriVikPresenceExtension presenceExt;

    public PresenceRequest() {
        setType(IQ.Type.GET);
        presenceExt = new RenriVikPresenceExtension("query");
    }

    public void addJids(Collection<String> jids) {
        presenceExt.addAllJids(jids);
    }

    @Override
    public String getChildElementXML() {
        return presenceExt.toXML();
    }
}
