/*
 * Stand-in for the PDF renderer SDK (not served): the DocumentPermission values.
 */
package com.pspdfkit.document;

public enum DocumentPermission {
    PRINTING, MODIFICATION, EXTRACT, ANNOTATIONS_AND_FORMS, FILL_FORMS, EXTRACT_ACCESSIBILITY, ASSEMBLE, PRINT_HIGH_QUALITY
}
