/*
 * Stand-in for the PDF renderer SDK (not served): the AnnotationProperty values.
 */
package com.pspdfkit.annotations.defaults;

public enum AnnotationProperty {
    COLOR, THICKNESS, TEXT_SIZE, NOTE_ICON
}
