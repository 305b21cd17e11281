/*
 * Marks the start of loading the initial history messages for one chat host.
 */
package com.renrivik.events;

import com.renrivik.model.ChatHost;

public class HistoryLoadingInitialMessagesStartedEvent extends ChatHostEvent {
    public HistoryLoadingInitialMessagesStartedEvent(ChatHost messagesFor) {
        super(messagesFor);
    }
}
