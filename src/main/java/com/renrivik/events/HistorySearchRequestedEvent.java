/*
 * The constructor chosen sets the type: query plus chat host gives EXECUTE, and the no-argument
 * form gives DISPLAY with a null query and host, so callers should check getType before reading
 * the other fields.
 */
package com.renrivik.events;

import com.renrivik.model.ChatHost;

public class HistorySearchRequestedEvent {
    private final Type type;
    private final String query;
    private final ChatHost chatHost;

    public HistorySearchRequestedEvent(String query, ChatHost chatHost) {
        this.query = query;
        this.chatHost = chatHost;
        this.type = Type.EXECUTE;
    }

    public HistorySearchRequestedEvent() {
        this.type = Type.DISPLAY;
        this.query = null;
        this.chatHost = null;
    }

    public Type getType() {
        return type;
    }

    public String getQuery() {
        return query;
    }

    public ChatHost getChatHost() {
        return chatHost;
    }

    public enum Type { DISPLAY, EXECUTE}
}
