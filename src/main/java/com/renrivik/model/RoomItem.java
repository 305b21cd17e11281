package com.renrivik.model;

import com.renrivik.extensions.RenriVikExtension;

import org.jivesoftware.smackx.packet.DiscoverItems;

/**
 * A room as the server lists it in a disco#items answer, with the room details (id, topic,
 * privacy, owner, ...) the server sends in the item.
 */
public class RoomItem extends DiscoverItems.Item {

    private RenriVikExtension details;

    public RoomItem(String jid) {
        super(jid);
    }

    public String getJid() {
        return getEntityID();
    }

    public void setDetails(RenriVikExtension details) {
        this.details = details;
    }

    /**
     * Returns the named room detail, or null when the server sent none.
     */
    public String getValue(String key) {
        return details == null ? null : details.getValue(key);
    }
}
