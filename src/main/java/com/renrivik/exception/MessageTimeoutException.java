/*
 * Unchecked exception carrying the RenriVikMessage whose echo never arrived, so whoever catches it
 * can recover that message through getFailedMessage.
 */
package com.renrivik.exception;

import com.renrivik.model.RenriVikMessage;

public class MessageTimeoutException extends RuntimeException {
    private RenriVikMessage failedMessage;

    public MessageTimeoutException(RenriVikMessage message) {
        this(message, "Timeout while waiting for a message echo");
    }

    public MessageTimeoutException(RenriVikMessage failedMessage, String message) {
        super(message);
        this.failedMessage = failedMessage;
    }

    public RenriVikMessage getFailedMessage() {
        return failedMessage;
    }
}
