/*
 * Stand-in for the PDF renderer SDK (not served): whether the annotation inspector shows a
 * preview.
 */
package com.pspdfkit.annotations.defaults;

public interface AnnotationDefaultsPreviewProvider {

    boolean isPreviewEnabled();
}
