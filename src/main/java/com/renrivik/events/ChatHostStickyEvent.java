/*
 * Holds a ChatHost the same way ChatHostEvent does, but extends StickyEvent instead of Event.
 */
package com.renrivik.events;

import com.renrivik.model.ChatHost;

public abstract class ChatHostStickyEvent extends StickyEvent {
    private final ChatHost chatHost;

    public ChatHostStickyEvent(ChatHost chatHost) {
        this.chatHost = chatHost;
    }

    public ChatHost getChatHost() {
        return chatHost;
    }

    /**
     * Prints the runtime subclass name, so a subclass shows as its own name followed by
     * {chatHost=...}.
     */
    @Override
    public String toString() {
        return new StringBuilder(getClass().getSimpleName() + "{")
                .append("chatHost=").append(chatHost)
                .append('}')
                .toString();
    }
}
