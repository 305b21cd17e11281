/*
 * Builds one muc#user x element carrying any number of invites, so several users can be invited to
 * a room in a single message. Invites are added before sending and written in the order they were
 * added.
 */
package com.renrivik.extensions;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smackx.packet.MUCUser;

/**
 * Invites several users to a room in one message: one muc#user x element holding an invite per
 * user.
 */
public class MultiInviteExtension implements PacketExtension {

    private final List<MUCUser.Invite> invites = new ArrayList<MUCUser.Invite>();

    public void addInvite(MUCUser.Invite invite) {
        invites.add(invite);
    }

    @Override
    public String getElementName() {
        return "x";
    }

    @Override
    public String getNamespace() {
        return "http://jabber.org/protocol/muc#user";
    }

    @Override
    public String toXML() {
        StringBuilder sb = new StringBuilder();
        sb.append("<").append(getElementName()).append(" xmlns=\"").append(getNamespace()).append("\">");
        for (MUCUser.Invite invite : invites) {
            sb.append(invite.toXML());
        }
        // With no invites added this writes an empty x element.
        sb.append("</").append(getElementName()).append(">");
        return sb.toString();
    }
}
