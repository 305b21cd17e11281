/*
 * Supplies defaults for free-text annotations. The default color comes from DocumentNames for the
 * FREETEXT type, with DEFAULT_COLORS as the choices. Text size defaults to 16 within a 10 to 60
 * range, and preview is enabled. The supported properties, COLOR and TEXT_SIZE, match the color
 * and text-size interfaces the class implements, and forceDefaults is false.
 */
package com.pspdfkit.annotations.defaults;

import android.content.Context;

import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.framework.DocumentNames;

import java.util.EnumSet;

public class FreeTextAnnotationDefaultsProvider implements AnnotationDefaultsColorProvider, AnnotationDefaultsPreviewProvider,
        AnnotationDefaultsTextSizeProvider {

    private final Context context;

    public FreeTextAnnotationDefaultsProvider(Context context) {
        this.context = context;
    }

    @Override
    public int getDefaultColor() {
        return DocumentNames.defaultColor(context, AnnotationType.FREETEXT);
    }

    @Override
    public int[] getAvailableColors() {
        return DocumentNames.DEFAULT_COLORS;
    }

    @Override
    public float getDefaultTextSize() {
        // The default of 16 lies inside the range set by getMinTextSize (10) and getMaxTextSize
        // (60).
        return 16;
    }

    @Override
    public float getMinTextSize() {
        return 10;
    }

    @Override
    public float getMaxTextSize() {
        return 60;
    }

    @Override
    public EnumSet<AnnotationProperty> getSupportedProperties() {
        return EnumSet.of(AnnotationProperty.COLOR, AnnotationProperty.TEXT_SIZE);
    }

    @Override
    public boolean forceDefaults() {
        return false;
    }

    @Override
    public boolean isPreviewEnabled() {
        return true;
    }
}
