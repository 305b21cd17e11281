/*
 * Stand-in for the PDF renderer SDK (not served): the annotations of a document; the stand-in
 * edits none, so it is never dirty.
 */
package com.pspdfkit.annotations;

import java.util.EnumSet;

public class AnnotationProvider {

    public static final EnumSet<AnnotationType> DEFAULT_LISTED_ANNOTATION_TYPES =
            EnumSet.complementOf(EnumSet.of(AnnotationType.NONE, AnnotationType.LINK, AnnotationType.POPUP, AnnotationType.WIDGET));

    public boolean isDirty() {
        return false;
    }
}
