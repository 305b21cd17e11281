package com.renrivik.extensions;

import com.renrivik.model.SharedChatItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jivesoftware.smack.packet.IQ;

/**
 * Asks a chat for the items shared in it (links, files), at most limit of them, older than before
 * and/or newer than after (epoch milliseconds; unset bounds are left out). The answer holds the
 * items; the provider of each subclass fills them in and sorts them oldest first.
 */
public abstract class SharedItemsIQ<T extends SharedChatItem> extends IQ {

    private final List<T> items = new ArrayList<T>();
    private int limit;
    private long before;
    private long after;

    public abstract String getElementName();

    public abstract String getNamespace();

    public List<T> getItems() {
        return items;
    }

    public void sortItems() {
        Collections.sort(items);
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public void setBefore(long before) {
        this.before = before;
    }

    public void setAfter(long after) {
        this.after = after;
    }

    @Override
    public String getChildElementXML() {
        StringBuilder sb = new StringBuilder();
        sb.append("<").append(getElementName()).append(" xmlns=\"").append(getNamespace()).append("\"");
        if (limit > 0) {
            sb.append(" limit=\"").append(limit).append("\"");
        }
        if (before > 0) {
            sb.append(" before=\"").append(before).append("\"");
        }
        if (after > 0) {
            sb.append(" after=\"").append(after).append("\"");
        }
        return sb.append("/>").toString();
    }
}
