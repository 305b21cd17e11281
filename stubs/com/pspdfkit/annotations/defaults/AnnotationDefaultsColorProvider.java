/*
 * Stand-in for the PDF renderer SDK (not served): the default and offered colors of an annotation
 * type.
 */
package com.pspdfkit.annotations.defaults;

import java.util.EnumSet;

public interface AnnotationDefaultsColorProvider {

    int getDefaultColor();

    int[] getAvailableColors();

    EnumSet<AnnotationProperty> getSupportedProperties();

    boolean forceDefaults();
}
