/*
 * Carries a chat host and an int message count; both fields are final and fixed at construction.
 */
package com.renrivik.events;

import com.renrivik.model.ChatHost;

public class HistoryMessagesLoadedEvent {
    private final ChatHost chatHost;
    private final int messageCount;

    public HistoryMessagesLoadedEvent(ChatHost chatHost, int messageCount) {
        this.chatHost = chatHost;
        this.messageCount = messageCount;
    }

    public ChatHost getChatHost() {
        return chatHost;
    }

    public int getMessageCount() {
        return messageCount;
    }
}
