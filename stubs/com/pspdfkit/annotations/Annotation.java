/*
 * Stand-in for the PDF renderer SDK (not served): an annotation on a page; the stand-in reads no
 * annotations from documents.
 */
package com.pspdfkit.annotations;

public abstract class Annotation {

    public abstract AnnotationType getType();
}
