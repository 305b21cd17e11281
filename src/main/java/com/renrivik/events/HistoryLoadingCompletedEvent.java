/*
 * Reports that history for a chat host has finished loading, together with a message count.
 */
package com.renrivik.events;

import com.renrivik.model.ChatHost;

public class HistoryLoadingCompletedEvent extends ChatHostEvent {
    /**
     * Public and mutable, so receivers can read or change it directly.
     */
    public int numberofMessages;

    public HistoryLoadingCompletedEvent(ChatHost messagesFor, int numberofMessages) {
        super(messagesFor);
        this.numberofMessages = numberofMessages;
    }
}
