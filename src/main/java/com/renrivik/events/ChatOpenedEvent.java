/*
 * Announces which chat is now open, either a room given by jid or the lobby, told apart by the
 * lobby flag.
 */
package com.renrivik.events;

public class ChatOpenedEvent extends Event {
    /**
     * Shared lobby instance with a null jid; the private constructor is called only here, so
     * isLobby() is true only for this object.
     */
    public static final ChatOpenedEvent LOBBY_OPENED = new ChatOpenedEvent(null, true);

    /**
     * jid of the room that's now open
     */
    private final String jid;

    /**
     * See: {@link ChatOpenedEvent#LOBBY_OPENED}
     */
    private final boolean lobby;

    /**
     * The public constructor always yields a non-lobby event.
     */
    public ChatOpenedEvent(String jid) {
        this.jid = jid;
        this.lobby = false;
    }

    private ChatOpenedEvent(String jid, boolean lobby) {
        this.jid = jid;
        this.lobby = lobby;
    }

    public String getJid() {
        return jid;
    }

    public boolean isLobby() {
        return lobby;
    }

    @Override
    public String toString() {
        return "ChatOpenedEvent{" +
                "jid='" + jid + '\'' +
                ", lobby=" + lobby +
                '}';
    }
}
