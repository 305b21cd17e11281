/*
 * Abstract base for events about one ChatHost, which it stores unchanged and exposes to subclasses
 * and receivers.
 */
package com.renrivik.events;

import com.renrivik.model.ChatHost;

public abstract class ChatHostEvent extends Event {
    private final ChatHost chatHost;

    public ChatHostEvent(ChatHost chatHost) {
        this.chatHost = chatHost;
    }

    public ChatHost getChatHost() {
        return chatHost;
    }

    /**
     * getClass() gives the runtime subclass, so each subclass prints its own simple name before
     * the chatHost.
     */
    @Override
    public String toString() {
        return new StringBuilder(getClass().getSimpleName() + "{")
                .append("chatHost=").append(chatHost)
                .append('}')
                .toString();
    }
}
