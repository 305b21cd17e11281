/*
 * Stand-in for the PDF renderer SDK (not served): the icons offered for note annotations.
 */
package com.pspdfkit.annotations.defaults;

public interface AnnotationDefaultsNoteIconProvider {

    String getDefaultIconName();

    String[] getAvailableIconNames();
}
