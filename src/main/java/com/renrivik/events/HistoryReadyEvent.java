/*
 * Carries a chat host and an initial-history flag that are fixed at construction.
 */
package com.renrivik.events;

import com.renrivik.model.ChatHost;

public class HistoryReadyEvent {
    private final ChatHost chatHost;
    private final boolean initialHistory;

    /**
     * isInitial is a boxed Boolean unboxed into the primitive field, so passing null throws
     * NullPointerException here.
     */
    public HistoryReadyEvent(ChatHost chatHost, Boolean isInitial) {
        this.chatHost = chatHost;
        this.initialHistory = isInitial;
    }

    public ChatHost getChatHost() {
        return chatHost;
    }

    public boolean isInitialHistory() {
        return initialHistory;
    }
}
