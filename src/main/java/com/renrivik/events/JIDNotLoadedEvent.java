/*
 * Sticky event carrying a text message alongside the jid-not-loaded signal.
 */
package com.renrivik.events;

public class JIDNotLoadedEvent extends StickyEvent {

    private final String message;

    public JIDNotLoadedEvent(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
