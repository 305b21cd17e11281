/*
 * Holds the fifteen values that AnnotationEditingConfiguration.Builder.build() passes in, as final
 * fields, and returns them through the abstract getters of the parent class. The constructor
 * rejects a null type list or a null dash array, so the getters, equals and hashCode can use both
 * without null checks. equals and hashCode cover the same fields, so equal configurations hash
 * alike. To send an instance through a Parcel, writeToParcel writes every field in declaration
 * order and the private Parcel constructor reads them back in that same order through CREATOR.
 */
package com.pspdfkit.configuration.annotations;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.annotations.AnnotationType;

import java.util.Arrays;
import java.util.List;

/**
 * Package-private, so other code gets instances only through the builder or through CREATOR and
 * handles them as AnnotationEditingConfiguration.
 */
final class AutoParcel_AnnotationEditingConfiguration extends AnnotationEditingConfiguration {

    private final boolean annotationEditingEnabled;
    /**
     * Stored as passed in, with no copy here, so changes made later to the caller's list also show
     * up through getEditableAnnotationTypes().
     */
    private final List<AnnotationType> editableAnnotationTypes;
    private final String defaultCreatorName;
    private final int selectionBorderColor;
    private final int selectionScaleHandleColor;
    private final int selectionBorderWidth;
    private final int selectionPadding;
    private final boolean selectionResizeEnabled;
    private final boolean guideLinesEnabled;
    private final int guideLineWidth;
    private final int guideLineColor;
    private final float guideSnapAllowance;
    private final int guideLineIncrease;
    /**
     * Kept private and handed out only as a copy, so no caller can change the dash pattern of a
     * built configuration.
     */
    private final float[] guideLineIntervals;
    private final boolean annotationInspectorEnabled;

    AutoParcel_AnnotationEditingConfiguration(
            boolean annotationEditingEnabled,
            List<AnnotationType> editableAnnotationTypes,
            String defaultCreatorName,
            int selectionBorderColor,
            int selectionScaleHandleColor,
            int selectionBorderWidth,
            int selectionPadding,
            boolean selectionResizeEnabled,
            boolean guideLinesEnabled,
            int guideLineWidth,
            int guideLineColor,
            float guideSnapAllowance,
            int guideLineIncrease,
            float[] guideLineIntervals,
            boolean annotationInspectorEnabled) {
        this.annotationEditingEnabled = annotationEditingEnabled;
        // Fails fast on a null list; the builder's setter already turns null into an empty list,
        // so this matters only for the Parcel path or a direct call.
        if (editableAnnotationTypes == null) {
            throw new NullPointerException("Null editableAnnotationTypes");
        }
        this.editableAnnotationTypes = editableAnnotationTypes;
        this.defaultCreatorName = defaultCreatorName;
        this.selectionBorderColor = selectionBorderColor;
        this.selectionScaleHandleColor = selectionScaleHandleColor;
        this.selectionBorderWidth = selectionBorderWidth;
        this.selectionPadding = selectionPadding;
        this.selectionResizeEnabled = selectionResizeEnabled;
        this.guideLinesEnabled = guideLinesEnabled;
        this.guideLineWidth = guideLineWidth;
        this.guideLineColor = guideLineColor;
        this.guideSnapAllowance = guideSnapAllowance;
        this.guideLineIncrease = guideLineIncrease;
        // Null can still get here from Builder.setGuideLineIntervals(null), and the
        // NullPointerException then comes out of build().
        if (guideLineIntervals == null) {
            throw new NullPointerException("Null guideLineIntervals");
        }
        this.guideLineIntervals = guideLineIntervals;
        this.annotationInspectorEnabled = annotationInspectorEnabled;
    }

    @Override
    public final boolean isAnnotationEditingEnabled() {
        return annotationEditingEnabled;
    }

    @Override
    @NonNull
    public final List<AnnotationType> getEditableAnnotationTypes() {
        // Returns the stored list itself, not a copy, so a caller who changes it changes this
        // configuration too.
        return editableAnnotationTypes;
    }

    @Override
    @Nullable
    public final String getDefaultCreatorName() {
        return defaultCreatorName;
    }

    @Override
    @ColorInt
    public final int getSelectionBorderColor() {
        return selectionBorderColor;
    }

    @Override
    @ColorInt
    public final int getSelectionScaleHandleColor() {
        return selectionScaleHandleColor;
    }

    @Override
    public final int getSelectionBorderWidth() {
        return selectionBorderWidth;
    }

    @Override
    public final int getSelectionPadding() {
        return selectionPadding;
    }

    @Override
    public final boolean getSelectionResizeEnabled() {
        return selectionResizeEnabled;
    }

    @Override
    public final boolean getGuideLinesEnabled() {
        return guideLinesEnabled;
    }

    @Override
    public final int getGuideLineWidth() {
        return guideLineWidth;
    }

    @Override
    @ColorInt
    public final int getGuideLineColor() {
        return guideLineColor;
    }

    @Override
    public final float getGuideSnapAllowance() {
        return guideSnapAllowance;
    }

    @Override
    public final int getGuideLineIncrease() {
        return guideLineIncrease;
    }

    @Override
    public final float[] getGuideLineIntervals() {
        // Each call allocates a fresh array; changing the returned array leaves the stored
        // pattern, for example the builder default {5, 20}, as it was.
        return guideLineIntervals.clone();
    }

    @Override
    public final boolean isAnnotationInspectorEnabled() {
        return annotationInspectorEnabled;
    }

    @Override
    public final String toString() {
        return "AnnotationEditingConfiguration{"
            + "annotationEditingEnabled=" + annotationEditingEnabled
            + ", editableAnnotationTypes=" + editableAnnotationTypes
            + ", defaultCreatorName=" + defaultCreatorName
            + ", selectionBorderColor=" + selectionBorderColor
            + ", selectionScaleHandleColor=" + selectionScaleHandleColor
            + ", selectionBorderWidth=" + selectionBorderWidth
            + ", selectionPadding=" + selectionPadding
            + ", selectionResizeEnabled=" + selectionResizeEnabled
            + ", guideLinesEnabled=" + guideLinesEnabled
            + ", guideLineWidth=" + guideLineWidth
            + ", guideLineColor=" + guideLineColor
            + ", guideSnapAllowance=" + guideSnapAllowance
            + ", guideLineIncrease=" + guideLineIncrease
            + ", guideLineIntervals=" + Arrays.toString(guideLineIntervals)
            + ", annotationInspectorEnabled=" + annotationInspectorEnabled
            + "}";
    }

    @Override
    public final boolean equals(Object o) {
        // A cheap identity check that skips comparing all fifteen fields when an instance is
        // compared with itself.
        if (o == this) {
            return true;
        }
        // Accepts any AnnotationEditingConfiguration, not just this class, and reads the other
        // side through its getters.
        if (o instanceof AnnotationEditingConfiguration) {
            AnnotationEditingConfiguration that = (AnnotationEditingConfiguration) o;
            // For the dash array, reads the other object's field directly when it is this same
            // class, which avoids the clone made by getGuideLineIntervals(); the floats are
            // compared by floatToIntBits, so NaN equals NaN but 0.0f and -0.0f differ, just as in
            // hashCode.
            return (this.annotationEditingEnabled == that.isAnnotationEditingEnabled())
                 && (this.editableAnnotationTypes.equals(that.getEditableAnnotationTypes()))
                 && (this.defaultCreatorName == null ? that.getDefaultCreatorName() == null : this.defaultCreatorName.equals(that.getDefaultCreatorName()))
                 && (this.selectionBorderColor == that.getSelectionBorderColor())
                 && (this.selectionScaleHandleColor == that.getSelectionScaleHandleColor())
                 && (this.selectionBorderWidth == that.getSelectionBorderWidth())
                 && (this.selectionPadding == that.getSelectionPadding())
                 && (this.selectionResizeEnabled == that.getSelectionResizeEnabled())
                 && (this.guideLinesEnabled == that.getGuideLinesEnabled())
                 && (this.guideLineWidth == that.getGuideLineWidth())
                 && (this.guideLineColor == that.getGuideLineColor())
                 && (Float.floatToIntBits(this.guideSnapAllowance) == Float.floatToIntBits(that.getGuideSnapAllowance()))
                 && (this.guideLineIncrease == that.getGuideLineIncrease())
                 && (Arrays.equals(this.guideLineIntervals, (that instanceof AutoParcel_AnnotationEditingConfiguration) ? ((AutoParcel_AnnotationEditingConfiguration) that).guideLineIntervals : that.getGuideLineIntervals()))
                 && (this.annotationInspectorEnabled == that.isAnnotationInspectorEnabled());
        }
        // Null and objects of unrelated types both end here.
        return false;
    }

    @Override
    public final int hashCode() {
        // Each step multiplies by 1000003 and then XORs in one field's hash, in field order. For
        // example, with editing enabled: 1 * 1000003 = 1000003, then 1000003 ^ 1231 = 1001100;
        // later products wrap around in int arithmetic.
        int h = 1;
        h *= 1000003;
        // 1231 and 1237 are the same values that Boolean.hashCode returns for true and false.
        h ^= annotationEditingEnabled ? 1231 : 1237;
        h *= 1000003;
        h ^= editableAnnotationTypes.hashCode();
        h *= 1000003;
        h ^= (defaultCreatorName == null) ? 0 : defaultCreatorName.hashCode();
        h *= 1000003;
        h ^= selectionBorderColor;
        h *= 1000003;
        h ^= selectionScaleHandleColor;
        h *= 1000003;
        h ^= selectionBorderWidth;
        h *= 1000003;
        h ^= selectionPadding;
        h *= 1000003;
        h ^= selectionResizeEnabled ? 1231 : 1237;
        h *= 1000003;
        h ^= guideLinesEnabled ? 1231 : 1237;
        h *= 1000003;
        h ^= guideLineWidth;
        h *= 1000003;
        h ^= guideLineColor;
        h *= 1000003;
        // Uses the float's bit pattern, which matches how equals compares the snap allowance.
        h ^= Float.floatToIntBits(guideSnapAllowance);
        h *= 1000003;
        h ^= guideLineIncrease;
        h *= 1000003;
        // Hashes the array's contents rather than its identity, which keeps this in line with the
        // Arrays.equals check in equals.
        h ^= Arrays.hashCode(guideLineIntervals);
        h *= 1000003;
        h ^= annotationInspectorEnabled ? 1231 : 1237;
        return h;
    }

    /**
     * Passed to every readValue call so the Parcel can resolve the classes of the values it reads
     * back, such as the annotation types in the list.
     */
    private static final ClassLoader classLoader = AutoParcel_AnnotationEditingConfiguration.class.getClassLoader();

    private AutoParcel_AnnotationEditingConfiguration(Parcel in) {
        // The reads must follow writeToParcel exactly: boolean, list, string, four ints, two
        // booleans, two ints, float, int, float array, boolean. If the two orders differ, a value
        // gets cast to the wrong type or lands in the wrong field. The boxed Boolean, Integer and
        // Float values are unboxed into the main constructor, which also runs its null checks
        // again.
        this(
            (Boolean) in.readValue(classLoader),
            (List<AnnotationType>) in.readValue(classLoader),
            (String) in.readValue(classLoader),
            (Integer) in.readValue(classLoader),
            (Integer) in.readValue(classLoader),
            (Integer) in.readValue(classLoader),
            (Integer) in.readValue(classLoader),
            (Boolean) in.readValue(classLoader),
            (Boolean) in.readValue(classLoader),
            (Integer) in.readValue(classLoader),
            (Integer) in.readValue(classLoader),
            (Float) in.readValue(classLoader),
            (Integer) in.readValue(classLoader),
            (float[]) in.readValue(classLoader),
            (Boolean) in.readValue(classLoader));
    }

    /**
     * writeValue boxes each primitive and tags it with its type, which is why the constructor
     * reads values back with readValue and casts them.
     */
    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(annotationEditingEnabled);
        dest.writeValue(editableAnnotationTypes);
        dest.writeValue(defaultCreatorName);
        dest.writeValue(selectionBorderColor);
        dest.writeValue(selectionScaleHandleColor);
        dest.writeValue(selectionBorderWidth);
        dest.writeValue(selectionPadding);
        dest.writeValue(selectionResizeEnabled);
        dest.writeValue(guideLinesEnabled);
        dest.writeValue(guideLineWidth);
        dest.writeValue(guideLineColor);
        dest.writeValue(guideSnapAllowance);
        dest.writeValue(guideLineIncrease);
        dest.writeValue(guideLineIntervals);
        dest.writeValue(annotationInspectorEnabled);
    }

    @Override
    public final int describeContents() {
        // Zero because none of the written values carries a file descriptor.
        return 0;
    }

    /**
     * The public static CREATOR field that Android looks for when it rebuilds an instance from a
     * Parcel; newArray only allocates an empty array of the requested size.
     */
    public static final Parcelable.Creator<AutoParcel_AnnotationEditingConfiguration> CREATOR = new Parcelable.Creator<AutoParcel_AnnotationEditingConfiguration>() {
        @Override
        public AutoParcel_AnnotationEditingConfiguration createFromParcel(Parcel in) {
            return new AutoParcel_AnnotationEditingConfiguration(in);
        }

        @Override
        public AutoParcel_AnnotationEditingConfiguration[] newArray(int size) {
            return new AutoParcel_AnnotationEditingConfiguration[size];
        }
    };

}
