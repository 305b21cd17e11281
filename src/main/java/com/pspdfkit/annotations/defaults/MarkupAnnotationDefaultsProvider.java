/*
 * Supplies color-only defaults for whichever markup annotation type the caller passes in, so one
 * class serves several types. The default color is looked up per type, while the palette is always
 * MARKUP_COLORS. COLOR is the only supported property, and no preview interface is implemented.
 */
package com.pspdfkit.annotations.defaults;

import android.content.Context;

import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.framework.DocumentNames;

import java.util.EnumSet;

public class MarkupAnnotationDefaultsProvider implements AnnotationDefaultsColorProvider {

    private final Context context;
    /**
     * This type is chosen by the caller and is used only for the default color lookup.
     */
    private final AnnotationType annotationType;

    public MarkupAnnotationDefaultsProvider(Context context, AnnotationType annotationType) {
        this.context = context;
        this.annotationType = annotationType;
    }

    @Override
    public int getDefaultColor() {
        return DocumentNames.defaultColor(context, annotationType);
    }

    @Override
    public int[] getAvailableColors() {
        // The palette is the same for every annotation type given to this provider.
        return DocumentNames.MARKUP_COLORS;
    }

    @Override
    public EnumSet<AnnotationProperty> getSupportedProperties() {
        return EnumSet.of(AnnotationProperty.COLOR);
    }

    @Override
    public boolean forceDefaults() {
        return false;
    }
}
