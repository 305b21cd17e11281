/*
 * Requests that an existing message be replaced with new text; the original message and the
 * replacement text travel side by side.
 */
package com.renrivik.events;

import com.renrivik.model.RenriVikMessage;

public class MessageEditRequestedEvent extends Event {

    private RenriVikMessage renriVikMessage;
    private String newMessage;

    public MessageEditRequestedEvent(RenriVikMessage renriVikMessage, String newMessage) {

        this.renriVikMessage = renriVikMessage;
        this.newMessage = newMessage;
    }

    public RenriVikMessage getRenriVikMessage() {
        return renriVikMessage;
    }

    public String getNewMessage() {
        return newMessage;
    }
}
