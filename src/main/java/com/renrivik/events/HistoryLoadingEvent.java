/*
 * Carries a chat host and a flag marking whether the history is initial; both fields are final and
 * set only in the constructor.
 */
package com.renrivik.events;

import com.renrivik.model.ChatHost;

public class HistoryLoadingEvent {

    private final ChatHost chatHost;
    private final boolean initialHistory;

    public HistoryLoadingEvent(ChatHost chatHost, boolean initialHistory) {
        this.initialHistory = initialHistory;
        this.chatHost = chatHost;
    }

    public boolean isInitialHistory() {
        return initialHistory;
    }

    public ChatHost getChatHost() {
        return chatHost;
    }
}
