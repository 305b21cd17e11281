/*
 * Stand-in for the PDF renderer SDK (not served): the NativeDocumentPermissions values.
 */
package com.pspdfkit.framework.jni;

public enum NativeDocumentPermissions {
    PRINTING, MODIFICATION, EXTRACT, ANNOTATIONS_AND_FORMS, FILL_FORMS, EXTRACT_ACCESSIBILITY, ASSEMBLE, PRINT_HIGH_QUALITY
}
