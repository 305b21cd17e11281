/*
 * Immutable pairing of a message with the chat host id it belongs to, passed around as one value.
 */
package com.renrivik.model;

public class MessageChatHostIdPair {
    public final String chatHostId;
    public final RenriVikMessage renriVikMessage;

    public MessageChatHostIdPair(final String chatHostId, final RenriVikMessage renriVikMessage) {
        this.chatHostId = chatHostId;
        this.renriVikMessage = renriVikMessage;
    }
}
