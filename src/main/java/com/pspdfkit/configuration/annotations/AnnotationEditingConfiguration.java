package com.pspdfkit.configuration.annotations;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Parcelable;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;

import com.pspdfkit.R;
import com.pspdfkit.annotations.AnnotationType;

import java.util.ArrayList;
import java.util.List;

/**
 * Configuration of the annotation editing behavior.
 */
public abstract class AnnotationEditingConfiguration implements Parcelable {
    /**
     * @return Whether annotation editing is enabled.
     */
    public abstract boolean isAnnotationEditingEnabled();

    /**
     * @return A list of annotation types that are currently editable by the user. Default is an empty list.
     */
    @NonNull
    public abstract List<AnnotationType> getEditableAnnotationTypes();

    /**
     * @return The default creator name used for annotation. By default this is {@code null}.
     */
    @Nullable
    public abstract String getDefaultCreatorName();

    /**
     * @return The border color of the selection box used during annotation editing mode.
     */
    @ColorInt
    public abstract int getSelectionBorderColor();

    /**
     * @return The color of the annotation scale handles used during annotation editing mode.
     */
    @ColorInt
    public abstract int getSelectionScaleHandleColor();

    /**
     * @return The border width of the selection box used during annotation editing mode.
     */
    public abstract int getSelectionBorderWidth();

    /**
     * @return The padding used between the selection box screen view and the actual annotation.
     */
    public abstract int getSelectionPadding();

    /**
     * @return {@code true}, if the selection can be resized with the scale handles. By default this is {@code true}.
     */
    public abstract boolean getSelectionResizeEnabled();

    /**
     * @return {@code true} if guide lines should be shown while editing an annotation, {@code false} otherwise.
     */
    public abstract boolean getGuideLinesEnabled();

    /**
     * @return The width of the guide lines (in pixels) shown when editing an annotation.
     */
    public abstract int getGuideLineWidth();

    /**
     * @return The color of the guide lines shown when editing an annotation.
     */
    @ColorInt
    public abstract int getGuideLineColor();

    /**
     * @return The automatic snapping allowance for guide lines.
     */
    public abstract float getGuideSnapAllowance();

    /**
     * @return The distance to the right and left of the annotation's border to extend the guide lines (in pixels).
     */
    public abstract int getGuideLineIncrease();

    /**
     * @return Array of elements representing the dash pattern of the guide lines.
     */
    public abstract float[] getGuideLineIntervals();

    /**
     * @return {@code true} if the annotation inspector is enabled.
     */
    public abstract boolean isAnnotationInspectorEnabled();

    /**
     * Collects values for an immutable AnnotationEditingConfiguration. Setters return this for
     * chaining and may be called in any order; the last call for a field wins. Fields that are not
     * read from the theme start with the defaults given here.
     */
    public static class Builder {
        private boolean annotationEditingEnabled = true;
        @NonNull private List<AnnotationType> editableAnnotationTypes = new ArrayList<>();
        @Nullable private String defaultCreatorName = null;
        @ColorInt private int selectionBorderColor;
        @ColorInt private int selectionScaleHandleColor;
        private int selectionBorderWidth;
        private int selectionPadding;
        private boolean selectionResizeEnabled = true;
        private boolean guideLinesEnabled = true;
        private int guideLineWidth;
        @ColorInt private int guideLineColor;
        /**
         * The default snapping allowance is 30. It is a float so fractional allowances can be set.
         */
        private float guideSnapAllowance = 30.0f;
        private int guideLineIncrease;
        /**
         * The default dash pattern alternates 5 and 20. A null array passed to the setter is not
         * caught here, but it makes build() throw NullPointerException.
         */
        private float[] guideLineIntervals = new float[] { 5, 20 };
        private boolean annotationInspectorEnabled = true;

        /**
         * Colors and sizes for the selection box and guide lines come from the theme of the given
         * Context. Values set later through the setters override them.
         */
        public Builder(@NonNull Context context) {
            Resources resources = context.getResources();
            // Attributes are resolved from the theme's pspdf__annotationSelectionStyle, with
            // pspdf__AnnotationSelection as the default style. Each attribute not set there falls
            // back to the matching color or dimen resource.
            TypedArray array = context.getTheme().obtainStyledAttributes(null,
                    R.styleable.pspdf__AnnotationSelection,
                    R.attr.pspdf__annotationSelectionStyle,
                    R.style.pspdf__AnnotationSelection);
            selectionBorderColor = array.getColor(R.styleable.pspdf__AnnotationSelection_pspdf__borderColor, ContextCompat.getColor(context, R.color.pspdf__annotation_selection_border));
            // getDimensionPixelSize rounds and keeps any non-zero dimension at least 1 px, so a
            // thin border never collapses to 0. The padding below uses getDimensionPixelOffset,
            // which truncates instead.
            selectionBorderWidth = array.getDimensionPixelSize(R.styleable.pspdf__AnnotationSelection_pspdf__borderWidth, resources.getDimensionPixelSize(R.dimen.pspdf__annotation_selection_border_width));
            selectionScaleHandleColor = array.getColor(R.styleable.pspdf__AnnotationSelection_pspdf__scaleHandleColor, ContextCompat.getColor(context, R.color.pspdf__annotation_selection_scalehandle));
            selectionPadding = array.getDimensionPixelOffset(R.styleable.pspdf__AnnotationSelection_pspdf__padding, resources.getDimensionPixelOffset(R.dimen.pspdf__annotation_selection_padding));
            guideLineWidth = array.getDimensionPixelSize(R.styleable.pspdf__AnnotationSelection_pspdf__guideLineWidth, resources.getDimensionPixelSize(R.dimen.pspdf__annotation_selection_guide_line_width));
            guideLineColor = array.getColor(R.styleable.pspdf__AnnotationSelection_pspdf__guideLineColor, ContextCompat.getColor(context, R.color.pspdf__annotation_selection_guide_line_color));
            guideLineIncrease = array.getDimensionPixelOffset(R.styleable.pspdf__AnnotationSelection_pspdf__guideLineIncrease, resources.getDimensionPixelSize(R.dimen.pspdf__annotation_selection_guide_line_increase));
            // The TypedArray must be recycled once all values are read, and it must not be used
            // afterwards.
            array.recycle();
        }

        /**
         * Disables annotation editing.
         */
        public Builder disableAnnotationEditing() {
            annotationEditingEnabled = false;
            return this;
        }

        /**
         * Enables annotation editing.
         */
        public Builder enableAnnotationEditing() {
            annotationEditingEnabled = true;
            return this;
        }

        /**
         * A {@code null} list is stored as an empty list.
         *
         * @param annotationTypes A list of editable annotation types, or {@code null}.
         */
        public Builder editableAnnotationTypes(@Nullable List<AnnotationType> annotationTypes) {
            // A null list becomes a fresh empty list, so build() never passes null. The
            // configuration constructor rejects a null list.
            if (annotationTypes == null) {
                editableAnnotationTypes = new ArrayList<>();
            } else {
                // The caller's list is stored as given, not copied. Later changes to it appear in
                // every configuration built from this Builder.
                editableAnnotationTypes = annotationTypes;
            }
            return this;
        }

        /**
         * Sets the default creator name.
         *
         * @param creatorName The default username to be set on new annotations.
         */
        public Builder defaultAnnotationCreator(@Nullable String creatorName) {
            this.defaultCreatorName = creatorName;
            return this;
        }

        /**
         * Sets the color to use for the selection border.
         *
         * @param color The color of the selection border.
         */
        public Builder setSelectionBorderColor(@ColorInt int color) {
            selectionBorderColor = color;
            return this;
        }

        /**
         * Sets the width of the selection border when editing annotations.
         *
         * @param borderWidth The border width in pixels.
         */
        public Builder setSelectionBorderWidth(int borderWidth) {
            selectionBorderWidth = borderWidth;
            return this;
        }

        /**
         * Sets the color of the selection scale handles.
         *
         * @param color The color of the selection scale handles.
         */
        public Builder setSelectionScaleHandleColor(@ColorInt int color) {
            selectionScaleHandleColor = color;
            return this;
        }

        /**
         * Sets the padding used between the screen view of the annotation selection and the actual annotation.
         *
         * @param padding The padding in pixels.
         */
        public Builder setSelectionPadding(int padding) {
            selectionPadding = padding;
            return this;
        }

        /**
         * Enables or disables the resize of the selection by using the scale handles.
         *
         * @param enabled {@code true} to enable the resize of the selection, {@code false} to disable it.
         */
        public Builder setSelectionResizeEnabled(boolean enabled) {
            selectionResizeEnabled = enabled;
            return this;
        }

        /**
         * Enables or disables guide lines when editing annotations.
         *
         * @param enabled {@code true} to enable guide lines, {@code false} to disable them.
         */
        public Builder setGuideLinesEnabled(boolean enabled) {
            guideLinesEnabled = enabled;
            return this;
        }

        /**
         * Sets the width of the guide lines (in pixels).
         *
         * @param lineWidth The width of the guide lines.
         */
        public Builder setGuideLineWidth(int lineWidth) {
            this.guideLineWidth = lineWidth;
            return this;
        }

        /**
         * Sets the color of the guide lines.
         *
         * @param lineColor The color of the guide lines.
         */
        public Builder setGuideLineColor(int lineColor) {
            this.guideLineColor = lineColor;
            return this;
        }

        /**
         * Sets the guide line snapping allowance.
         *
         * @param guideSnapAllowance The guide line snapping allowance.
         */
        public Builder setGuideSnapAllowance(float guideSnapAllowance) {
            this.guideSnapAllowance = guideSnapAllowance;
            return this;
        }

        /**
         * Sets the distance to the right and left of the annotation's border to extend the guide lines (in pixels).
         *
         * @param lineIncrease The number of pixels to the left and right of the annotation's border to extend the guide lines.
         */
        public Builder setGuideLineIncrease(int lineIncrease) {
            this.guideLineIncrease = lineIncrease;
            return this;
        }

        /**
         * Sets the dashes used to draw the guide lines.
         *
         * @param intervals An alternating set of values denoting dash sequences.
         */
        public Builder setGuideLineIntervals(float[] intervals) {
            // The array reference is kept as given. A null array makes build() fail with
            // NullPointerException.
            this.guideLineIntervals = intervals;
            return this;
        }

        /**
         * Enables or disables the annotation inspector.
         *
         * @param isEnabled Set to {@code true} to enable the annotation inspector, {@code false} otherwise.
         */
        public Builder setAnnotationInspectorEnabled(boolean isEnabled) {
            this.annotationInspectorEnabled = isEnabled;
            return this;
        }

        /**
         * Each call creates a new configuration from the current values. The list and the interval
         * array are passed by reference, so all configurations built from one Builder share them.
         */
        public AnnotationEditingConfiguration build() {
            return new AutoParcel_AnnotationEditingConfiguration(annotationEditingEnabled, editableAnnotationTypes, defaultCreatorName, selectionBorderColor,
                    selectionScaleHandleColor, selectionBorderWidth, selectionPadding, selectionResizeEnabled, guideLinesEnabled,
                    guideLineWidth, guideLineColor, guideSnapAllowance, guideLineIncrease, guideLineIntervals, annotationInspectorEnabled);
        }
    }
}
