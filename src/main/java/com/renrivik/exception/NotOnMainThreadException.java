/*
 * Unchecked exception whose message is the fixed main-thread notice followed directly by the
 * caller's text.
 */
package com.renrivik.exception;

public class NotOnMainThreadException extends RuntimeException {

    private static final String MESSAGE = "Operation must be run on the main thread. ";

    public NotOnMainThreadException(String message) {
        super(MESSAGE + message);
    }

}
