/*
 * Stand-in for the PDF renderer SDK (not served): the text sizes offered for text annotations.
 */
package com.pspdfkit.annotations.defaults;

public interface AnnotationDefaultsTextSizeProvider {

    float getDefaultTextSize();

    float getMinTextSize();

    float getMaxTextSize();
}
