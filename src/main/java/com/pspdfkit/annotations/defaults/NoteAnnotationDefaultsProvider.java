/*
 * Supplies defaults for note annotations. The default color comes from DocumentNames for the NOTE
 * type, with NOTE_COLORS as the choices. The icon choices come from DocumentNames.ICON_NAMES, with
 * "Note" as the default icon. forceDefaults is false.
 */
package com.pspdfkit.annotations.defaults;

import android.content.Context;

import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.framework.DocumentNames;

import java.util.EnumSet;

public class NoteAnnotationDefaultsProvider implements AnnotationDefaultsColorProvider,
        AnnotationDefaultsNoteIconProvider {

    private final Context context;

    public NoteAnnotationDefaultsProvider(Context context) {
        this.context = context;
    }

    @Override
    public int getDefaultColor() {
        return DocumentNames.defaultColor(context, AnnotationType.NOTE);
    }

    @Override
    public int[] getAvailableColors() {
        return DocumentNames.NOTE_COLORS;
    }

    @Override
    public EnumSet<AnnotationProperty> getSupportedProperties() {
        // Matches the color and note icon interfaces this class implements.
        return EnumSet.of(AnnotationProperty.COLOR, AnnotationProperty.NOTE_ICON);
    }

    @Override
    public boolean forceDefaults() {
        return false;
    }

    @Override
    public String[] getAvailableIconNames() {
        return DocumentNames.ICON_NAMES;
    }

    @Override
    public String getDefaultIconName() {
        // The default is a fixed literal here rather than a value read from ICON_NAMES.
        return "Note";
    }
}
