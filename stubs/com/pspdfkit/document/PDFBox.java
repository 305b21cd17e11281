/*
 * Stand-in for the PDF renderer SDK (not served): the PDFBox values.
 */
package com.pspdfkit.document;

public enum PDFBox {
    MEDIA_BOX, CROP_BOX
}
