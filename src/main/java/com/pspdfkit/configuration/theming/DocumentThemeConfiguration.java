package com.pspdfkit.configuration.theming;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Parcelable;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Px;
import android.support.v4.content.ContextCompat;

import com.pspdfkit.R;

import auto.parcel.AutoParcel;

/**
 * Immutable, parcelable theme values for the document view and search result highlights. Instances
 * are created by Builder.build().
 */
@AutoParcel
public abstract class DocumentThemeConfiguration implements Parcelable {
    public abstract int getBackgroundColor();

    public abstract int getSearchResultBackgroundColor();

    public abstract int getSearchResultBorderColor();

    public abstract int getSearchResultBorderWidth();

    public abstract int getSearchResultPadding();

    public abstract int getSearchResultAnnotationPadding();

    public abstract int getSearchResultAnimationPadding();

    /**
     * A plain ratio rather than a pixel size, which is why it alone is a float.
     */
    public abstract float getSearchResultCornerRadiusToHeightRatio();

    public abstract int getSearchResultMinCornerRadius();

    public abstract int getSearchResultMaxCornerRadius();

    /**
     * Builder used to configure the configuration class.
     */
    public static class Builder {

        private int backgroundColor;
        private int searchResultBackgroundColor;
        private int searchResultBorderColor;
        private int searchResultBorderWidth;
        private int searchResultPadding;
        private int searchResultAnnotationPadding;
        private int searchResultAnimationPadding;
        private float searchResultCornerRadiusToHeightRatio;
        private int searchResultMinCornerRadius;
        private int searchResultMaxCornerRadius;


        // Recommended settings
        public Builder(@NonNull Context context) {
            final Resources resources = context.getResources();
            final TypedArray typedArray = context.getTheme()
                    .obtainStyledAttributes(null, R.styleable.pspdf__Document,
                            R.attr.pspdf__documentStyle, R.style.pspdf__Document);

            // Fallback colors are resolved eagerly as call arguments. ContextCompat.getColor
            // therefore runs even when the theme supplies the value.
            backgroundColor = typedArray.getColor(R.styleable.pspdf__Document_pspdf__backgroundColor,
                    ContextCompat.getColor(context, R.color.pspdf__color_gray_light));

            searchResultBackgroundColor =
                    typedArray.getColor(R.styleable.pspdf__Document_pspdf__searchResultBackgroundColor,
                            ContextCompat.getColor(context, R.color.pspdf__color_highlight));

            searchResultBorderColor =
                    typedArray.getColor(R.styleable.pspdf__Document_pspdf__searchResultBorderColor,
                            ContextCompat.getColor(context, R.color.pspdf__color_black));
            // getDimensionPixelSize rounds and never turns a non-zero size into 0 px, so a 0.3 px
            // border becomes 1 px. The paddings and radii below use getDimensionPixelOffset, which
            // truncates, so the same 0.3 px would give 0.
            searchResultBorderWidth = typedArray.getDimensionPixelSize(
                    R.styleable.pspdf__Document_pspdf__searchResultBorderWidth,
                    resources.getDimensionPixelSize(R.dimen.pspdf__search_result_border_width));

            searchResultPadding = typedArray.getDimensionPixelOffset(
                    R.styleable.pspdf__Document_pspdf__searchResultPadding,
                    resources.getDimensionPixelOffset(R.dimen.pspdf__search_result_padding));

            searchResultAnnotationPadding = typedArray.getDimensionPixelOffset(
                    R.styleable.pspdf__Document_pspdf__searchResultAnnotationPadding,
                    resources.getDimensionPixelOffset(R.dimen.pspdf__search_result_annotation_padding));

            searchResultAnimationPadding = typedArray.getDimensionPixelOffset(
                    R.styleable.pspdf__Document_pspdf__searchResultAnimationPadding,
                    resources.getDimensionPixelOffset(R.dimen.pspdf__search_result_animation_padding));

            // This ratio has no resource fallback. The literal 0.1 applies when neither the theme
            // nor the style defines it.
            searchResultCornerRadiusToHeightRatio = typedArray.getFloat(
                    R.styleable.pspdf__Document_pspdf__searchResultCornerRadiusToHeightRatio, 0.1f);
            searchResultMinCornerRadius = typedArray.getDimensionPixelOffset(
                    R.styleable.pspdf__Document_pspdf__searchResultCornerRadiusMin,
                    resources.getDimensionPixelOffset(R.dimen.pspdf__search_result_min_corner_radius));
            searchResultMaxCornerRadius = typedArray.getDimensionPixelOffset(
                    R.styleable.pspdf__Document_pspdf__searchResultCornerRadiusMax,
                    resources.getDimensionPixelOffset(R.dimen.pspdf__search_result_max_corner_radius));

            // Returns the TypedArray to its pool. Every value has already been copied into a
            // field, so nothing reads the array after this.
            typedArray.recycle();
        }

        /**
         * Sets the color of the document view background.
         *
         * @param backgroundColor the id of the color resolved by the {@link ContextCompat#getColor(Context, int)} method.
         */
        @NonNull
        @Deprecated
        public Builder setBackgroundColor(@ColorInt int backgroundColor) {
            this.backgroundColor = backgroundColor;
            return this;
        }

        /**
         * Sets the fill color of search result highlights.
         *
         * @param searchResultBackgroundColor the id of the color resolved by the {@link ContextCompat#getColor(Context, int)} method.
         */
        @NonNull
        @Deprecated
        public Builder setSearchResultBackgroundColor(@ColorInt int searchResultBackgroundColor) {
            this.searchResultBackgroundColor = searchResultBackgroundColor;
            return this;
        }

        /**
         * Sets the border color for the search result highlights.
         *
         * @param searchResultBorderColor the id of the color resolved by the {@link ContextCompat#getColor(Context, int)} method.
         */
        @Deprecated
        @NonNull
        public Builder setSearchResultBorderColor(@ColorInt int searchResultBorderColor) {
            this.searchResultBorderColor = searchResultBorderColor;
            return this;
        }

        /**
         * Sets the color of the document view background.
         *
         * @param backgroundColor the id of the color resolved by the {@link ContextCompat#getColor(Context, int)} method.
         */
        @NonNull
        public Builder backgroundColor(@ColorInt int backgroundColor) {
            this.backgroundColor = backgroundColor;
            return this;
        }

        /**
         * Sets the fill color of search result highlights.
         *
         * @param searchResultBackgroundColor the id of the color resolved by the {@link ContextCompat#getColor(Context, int)} method.
         */
        @NonNull
        public Builder searchResultBackgroundColor(@ColorInt int searchResultBackgroundColor) {
            this.searchResultBackgroundColor = searchResultBackgroundColor;
            return this;
        }

        /**
         * Sets the border color for the search result highlights.
         *
         * @param searchResultBorderColor the id of the color resolved by the {@link ContextCompat#getColor(Context, int)} method.
         */
        @NonNull
        public Builder searchResultBorderColor(@ColorInt int searchResultBorderColor) {
            this.searchResultBorderColor = searchResultBorderColor;
            return this;
        }

        /**
         * Sets the width of the border for the search result highlights.
         *
         * @param searchResultBorderWidth the new border width in px.
         */
        @NonNull
        public Builder searchResultBorderWidth(@Px int searchResultBorderWidth) {
            this.searchResultBorderWidth = searchResultBorderWidth;
            return this;
        }

        /**
         * Sets the padding around the search result highlights.
         *
         * @param searchResultHighlightPadding the new padding width in px.
         */
        @NonNull
        public Builder searchResultPadding(@Px int searchResultHighlightPadding) {
            this.searchResultPadding = searchResultHighlightPadding;
            return this;
        }

        /**
         * Sets the outer padding around the search result highlights.
         */
        @NonNull
        public Builder searchResultAnnotationPadding(@Px int searchResultAnnotationPadding) {
            this.searchResultAnnotationPadding = searchResultAnnotationPadding;
            return this;
        }

        /**
         * Sets the additional padding around the search result highlights for the animations.
         */
        @NonNull
        public Builder searchResultAnimationPadding(@Px int searchResultAnimationPadding) {
            this.searchResultAnimationPadding = searchResultAnimationPadding;
            return this;
        }

        /**
         * Sets the ratio that is used to adjust the corner radius of the highlight depending on its height.
         */
        @NonNull
        public Builder searchResultCornerRadiusToHeightRatio(float searchResultCornerRadiusToHeightRatio) {
            this.searchResultCornerRadiusToHeightRatio = searchResultCornerRadiusToHeightRatio;
            return this;
        }

        /**
         * Sets the minimum corner radius for the highlights.
         */
        @NonNull
        public Builder searchResultMinCornerRadius(@Px int searchResultMinCornerRadius) {
            this.searchResultMinCornerRadius = searchResultMinCornerRadius;
            return this;
        }

        /**
         * Sets the maximum corner radius for the highlights.
         */
        @NonNull
        public Builder searchResultMaxCornerRadius(@Px int searchResultMaxCornerRadius) {
            this.searchResultMaxCornerRadius = searchResultMaxCornerRadius;
            return this;
        }

        /**
         * Creates the theme configuration instance.
         *
         * @return a new instance of the theme configuration class.
         */
        @NonNull
        public DocumentThemeConfiguration build() {
            return new AutoParcel_DocumentThemeConfiguration(backgroundColor, searchResultBackgroundColor,
                    searchResultBorderColor, searchResultBorderWidth, searchResultPadding, searchResultAnnotationPadding,
                    searchResultAnimationPadding, searchResultCornerRadiusToHeightRatio, searchResultMinCornerRadius,
                    searchResultMaxCornerRadius);
        }
    }
}
