/*
 * Supplies defaults for ink annotations. The default color comes from DocumentNames for the INK
 * type, with DEFAULT_COLORS as the choices. Thickness defaults to 10 within a 1 to 60 range, and
 * preview is enabled. The supported properties, COLOR and THICKNESS, match the color and thickness
 * interfaces the class implements, and forceDefaults is false.
 */
package com.pspdfkit.annotations.defaults;

import android.content.Context;

import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.framework.DocumentNames;

import java.util.EnumSet;

public class InkAnnotationDefaultsProvider implements AnnotationDefaultsColorProvider,
        AnnotationDefaultsPreviewProvider, AnnotationDefaultsThicknessProvider {

    private final Context context;

    public InkAnnotationDefaultsProvider(Context context) {
        this.context = context;
    }

    @Override
    public int getDefaultColor() {
        return DocumentNames.defaultColor(context, AnnotationType.INK);
    }

    @Override
    public int[] getAvailableColors() {
        return DocumentNames.DEFAULT_COLORS;
    }

    @Override
    public float getDefaultThickness() {
        // The default of 10 lies inside the range set by getMinThickness (1) and getMaxThickness
        // (60).
        return 10;
    }

    @Override
    public float getMinThickness() {
        return 1;
    }

    @Override
    public float getMaxThickness() {
        return 60;
    }

    @Override
    public EnumSet<AnnotationProperty> getSupportedProperties() {
        return EnumSet.of(AnnotationProperty.COLOR, AnnotationProperty.THICKNESS);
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
