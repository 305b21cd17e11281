/*
 * Carries a RenriVikMessage that has been confirmed, exposed unchanged to receivers.
 */
package com.renrivik.events;

import com.renrivik.model.RenriVikMessage;

public class MessageConfirmedEvent extends Event {
    private final RenriVikMessage message;

    public RenriVikMessage getMessage() {
        return message;
    }

    public MessageConfirmedEvent(RenriVikMessage message) {
        this.message = message;
    }

}
