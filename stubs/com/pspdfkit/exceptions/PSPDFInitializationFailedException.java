/*
 * Stand-in for the PDF renderer SDK (not served): thrown when the renderer cannot start on this
 * device.
 */
package com.pspdfkit.exceptions;

public class PSPDFInitializationFailedException extends RuntimeException {

    public PSPDFInitializationFailedException(String message) {
        super(message);
    }
}
