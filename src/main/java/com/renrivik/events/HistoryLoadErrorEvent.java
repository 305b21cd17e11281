/*
 * Carries a Smack XMPPError together with the chat host it concerns; both fields are final and set
 * only in the constructor.
 */
package com.renrivik.events;

import com.renrivik.model.ChatHost;

import org.jivesoftware.smack.packet.XMPPError;

public class HistoryLoadErrorEvent {
    private final XMPPError error;
    private final ChatHost chatHost;

    public HistoryLoadErrorEvent(XMPPError error, ChatHost chatHost) {
        this.error = error;
        this.chatHost = chatHost;
    }

    public XMPPError getError() {
        return error;
    }

    public ChatHost getChatHost() {
        return chatHost;
    }
}
