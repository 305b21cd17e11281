package com.renrivik.events;

/**
 * A chat was joined or closed.
 */
public class ChatsChangedEvent extends Event {

    public enum Type {
        CHAT_JOINED,
        CHAT_CLOSED,
        /**
         * Closed by the user's own touch, as opposed to being closed for them.
         */
        CHAT_TOUCH_CLOSED
    }

    private final String jid;
    private final Type type;

    public ChatsChangedEvent(String jid, Type type) {
        this.jid = jid;
        this.type = type;
    }

    public String getJid() {
        return jid;
    }

    public Type getType() {
        return type;
    }
}
