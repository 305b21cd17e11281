/*
 * Stand-in for the PDF renderer SDK (not served): thrown when the renderer is started without a
 * license key.
 */
package com.pspdfkit.exceptions;

public class PSPDFInvalidLicenseException extends RuntimeException {

    public PSPDFInvalidLicenseException(String message) {
        super(message);
    }
}
