/*
 * Signals a file added to a chat host, which is identified by jid.
 */
package com.renrivik.events;

import com.renrivik.util.JIDUtils;

public class FileAddedEvent extends Event {
    private final String chatHostJid;

    public FileAddedEvent(String jid) {
        // The jid is stored after JIDUtils.bare, so getJid returns that result, not the raw
        // argument.
        this.chatHostJid = JIDUtils.bare(jid);
    }

    public String getJid() {
        return chatHostJid;
    }

    @Override
    public String toString() {
        return "FileAddedEvent{" +
                "jid=" + chatHostJid +
                "}";
    }

}
