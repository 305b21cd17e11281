package com.renrivik.events;

import com.renrivik.model.RenriVikMessage;

/**
 * Sent to MessageFragment when it needs to set the clipboard.  Its parent fragment will know if it should be
 * handled or not.
 */
public class MessageSelectedEvent extends Event {
    private final RenriVikMessage message;
    private String shareableMessage;

    /**
     * shareableMessage is kept apart from message, so the clipboard text need not match the
     * message's own text.
     */
    public MessageSelectedEvent(RenriVikMessage message, String shareableMessage) {
        this.message = message;
        this.shareableMessage = shareableMessage;
    }

    public RenriVikMessage getMessage() {
        return message;
    }

    public String getShareableMessage(){
        return shareableMessage;
    }

}
