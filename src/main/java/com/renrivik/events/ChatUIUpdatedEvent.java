/*
 * Pairs a chat host with a string named js; both are passed to the constructor and only read back
 * afterwards.
 */
package com.renrivik.events;

import com.renrivik.model.ChatHost;

public class ChatUIUpdatedEvent {
    private final String js;
    private ChatHost chatHost;

    public ChatUIUpdatedEvent(ChatHost chatHost, String js) {
        this.js = js;
        this.chatHost = chatHost;
    }

    public String getJs() {
        return js;
    }

    public ChatHost getChatHost() {
        return chatHost;
    }
}
