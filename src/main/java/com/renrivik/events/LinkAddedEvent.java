/*
 * Signals a link added to a chat host, which is identified by jid.
 */
package com.renrivik.events;

import com.renrivik.util.JIDUtils;

public class LinkAddedEvent extends Event {
    private final String chatHostJid;

    public LinkAddedEvent(String chatHostJid) {
        // Passed through JIDUtils.bare before storing, so getChatHostJid returns that result, not
        // the raw argument.
        this.chatHostJid = JIDUtils.bare(chatHostJid);
    }

    public String getChatHostJid() {
        return chatHostJid;
    }

    @Override
    public String toString() {
        return "LinkAddedEvent{" +
                "chatHostJid=" + chatHostJid +
                '}';
    }
}
