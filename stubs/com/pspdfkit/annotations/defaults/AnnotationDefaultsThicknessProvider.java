/*
 * Stand-in for the PDF renderer SDK (not served): the line thicknesses offered for ink
 * annotations.
 */
package com.pspdfkit.annotations.defaults;

public interface AnnotationDefaultsThicknessProvider {

    float getDefaultThickness();

    float getMinThickness();

    float getMaxThickness();
}
