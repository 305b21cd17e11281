package com.pspdfkit.configuration.theming;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcelable;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;

import com.pspdfkit.R;

import auto.parcel.AutoParcel;

/**
 * Immutable, parcelable theme values for the inline search toolbar. Six color ints are followed by
 * two drawable resource ids.
 */
@AutoParcel
public abstract class InlineSearchThemeConfiguration implements Parcelable {
    public abstract int getTextColor();

    public abstract int getHintTextColor();

    public abstract int getNavigationTextColor();

    public abstract int getPrevIconColorTint();

    public abstract int getNextIconColorTint();

    public abstract int getBackIconColorTint();

    @DrawableRes
    public abstract int getPrevIcon();

    @DrawableRes
    public abstract int getNextIcon();

    /**
     * Builder used to configure the configuration class.
     */
    public static class Builder {

        private int textColor;
        private int hintTextColor;
        private int navigationTextColor;
        private int prevIconColorTint;
        private int nextIconColorTint;
        private int backIconColorTint;
        @DrawableRes
        private int prevIcon;
        @DrawableRes
        private int nextIcon;


        // Recommended settings
        public Builder(@NonNull Context context) {
            final TypedArray typedArray = context.getTheme()
                    .obtainStyledAttributes(null, R.styleable.pspdf__SearchViewInline,
                            R.attr.pspdf__inlineSearchStyle, R.style.pspdf__SearchViewInline);

            textColor = typedArray.getColor(R.styleable.pspdf__SearchViewInline_pspdf__textColor,
                    ContextCompat.getColor(context, R.color.pspdf__color_white));
            hintTextColor = typedArray.getColor(R.styleable.pspdf__SearchViewInline_pspdf__hintTextColor,
                    ContextCompat.getColor(context, R.color.pspdf__color_white));
            navigationTextColor = typedArray.getColor(
                    R.styleable.pspdf__SearchViewInline_pspdf__navigationTextColor,
                    ContextCompat.getColor(context, R.color.pspdf__color_white));
            prevIconColorTint =
                    typedArray.getColor(R.styleable.pspdf__SearchViewInline_pspdf__prevIconColorTint,
                            ContextCompat.getColor(context, R.color.pspdf__color_white));
            nextIconColorTint =
                    typedArray.getColor(R.styleable.pspdf__SearchViewInline_pspdf__nextIconColorTint,
                            ContextCompat.getColor(context, R.color.pspdf__color_white));
            backIconColorTint =
                    typedArray.getColor(R.styleable.pspdf__SearchViewInline_pspdf__backIconColorTint,
                            ContextCompat.getColor(context, R.color.pspdf__color_white));
            // Only the resource id is stored; no drawable is loaded here. The fallback applies
            // when the attribute is absent or does not reference a resource.
            prevIcon = typedArray.getResourceId(R.styleable.pspdf__SearchViewInline_pspdf__prevIconDrawable,
                    R.drawable.pspdf__ic_chevron_left_white);
            nextIcon = typedArray.getResourceId(R.styleable.pspdf__SearchViewInline_pspdf__nextIconDrawable,
                    R.drawable.pspdf__ic_chevron_right_white);

            // Recycled once all values have been copied out. The array must not be read after
            // this.
            typedArray.recycle();
        }

        /**
         * Sets the text color in the search toolbar.
         *
         * @param textColor the id of the color resolved by the {@link ContextCompat#getColor(Context, int)} method.
         */
        @NonNull
        public Builder setTextColor(@ColorInt int textColor) {
            this.textColor = textColor;
            return this;
        }

        /**
         * Sets the color of hint text in the search toolbar.
         *
         * @param hintTextColor the id of the color resolved by the {@link ContextCompat#getColor(Context, int)} method.
         */
        @NonNull
        public Builder setHintTextColor(@ColorInt int hintTextColor) {
            this.hintTextColor = hintTextColor;
            return this;
        }

        /**
         * Sets the navigation text color in the search toolbar.
         *
         * @param navigationTextColor the id of the color resolved by the {@link ContextCompat#getColor(Context, int)} method.
         */
        @NonNull
        public Builder setNavigationTextColor(@ColorInt int navigationTextColor) {
            this.navigationTextColor = navigationTextColor;
            return this;
        }

        /**
         * Sets the color of prev icon in the search toolbar.
         *
         * @param prevIconColor the id of the color resolved by the {@link ContextCompat#getColor(Context, int)} method.
         */
        @NonNull
        public Builder setPrevIconColorTint(@ColorInt int prevIconColor) {
            this.prevIconColorTint = prevIconColor;
            return this;
        }

        /**
         * Sets the tint of the next icon in the search toolbar.
         *
         * @param nextIconColorTint the id of the color resolved by the {@link ContextCompat#getColor(Context, int)} method.
         */
        @NonNull
        public Builder setNextIconTint(@ColorInt int nextIconColorTint) {
            this.nextIconColorTint = nextIconColorTint;
            return this;
        }

        /**
         * Sets the tint of the back icon in the search toolbar.
         *
         * @param backIconColorTint the id of the color resolved by the {@link ContextCompat#getColor(Context, int)} method.
         */
        @NonNull
        public Builder setBackIconTint(@ColorInt int backIconColorTint) {
            this.backIconColorTint = backIconColorTint;
            return this;
        }

        /**
         * Sets the icon resource for the prev icon in the search toolbar.
         *
         * @param prevIcon icon drawable resource.
         */
        @NonNull
        public Builder setPrevIcon(@DrawableRes int prevIcon) {
            this.prevIcon = prevIcon;
            return this;
        }

        /**
         * Sets the icon resource for the next icon in the search toolbar.
         *
         * @param nextIcon icon drawable resource.
         */
        @NonNull
        public Builder setNextIcon(@DrawableRes int nextIcon) {
            this.nextIcon = nextIcon;
            return this;
        }

        /**
         * Creates the theme configuration instance for the inline search.
         *
         * @return a new instance of the theme configuration class for the inline search.
         */
        @NonNull
        public InlineSearchThemeConfiguration build() {
            return new AutoParcel_InlineSearchThemeConfiguration(textColor, hintTextColor, navigationTextColor,
                    prevIconColorTint, nextIconColorTint, backIconColorTint, prevIcon, nextIcon);
        }
    }
}
