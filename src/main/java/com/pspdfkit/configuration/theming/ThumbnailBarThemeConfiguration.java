package com.pspdfkit.configuration.theming;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Parcelable;
import android.support.annotation.ColorInt;
import android.support.annotation.Dimension;
import android.support.v4.content.ContextCompat;

import com.pspdfkit.R;

import auto.parcel.AutoParcel;

/**
 * Describes the configuration of the thumbnail bar theme.
 */
@AutoParcel
public abstract class ThumbnailBarThemeConfiguration implements Parcelable {

    /**
     * @return Returns the background color used in the thumbnail bar.
     */
    @ColorInt
    public abstract int getBackgroundColor();

    /**
     * @return Returns the thumbnail width in pixels.
     */
    @Dimension
    public abstract int getThumbnailWidth();

    /**
     * @return Returns the thumbnail height in pixels.
     */
    @Dimension
    public abstract int getThumbnailHeight();

    /**
     * @return Returns the thumbnail border color.
     */
    @ColorInt
    public abstract int getThumbnailBorderColor();

    /**
     * Builder for a {@link com.pspdfkit.configuration.theming.ThumbnailBarThemeConfiguration}.
     */
    public static class Builder {

        /**
         * The background color used in the thumbnail bar.
         */
        @ColorInt
        private int backgroundColor;

        /**
         * The thumbnail width in pixels.
         */
        @Dimension
        private int thumbnailWidth;

        /**
         * The thumbnail height in pixels.
         */
        @Dimension
        private int thumbnailHeight;

        /**
         * The thumbnail border color.
         */
        @ColorInt
        private int thumbnailBorderColor;

        /**
         * Creates a builder for the passed context.
         *
         * @param context Requires a context of the current theme.
         */
        public Builder(Context context) {
            // Reads the attributes from the style that the theme's pspdf__thumbnailBarStyle
            // attribute points to. If the theme does not set that attribute, the
            // pspdf__ThumbnailBar style is used instead. Any attribute still missing falls back to
            // the resource default passed to each getter below.
            TypedArray themeArray = context.getTheme()
                    .obtainStyledAttributes(null, R.styleable.pspdf__ThumbnailBar,
                            R.attr.pspdf__thumbnailBarStyle, R.style.pspdf__ThumbnailBar);

            Resources resources = context.getResources();
            // A theme value wins over the library color resource, which is only read when no style
            // supplies the attribute.
            backgroundColor = themeArray.getColor(R.styleable.pspdf__ThumbnailBar_pspdf__backgroundColor,
                    ContextCompat.getColor(context, R.color.pspdf__color));

            // If no style sets a border color, the border is black.
            thumbnailBorderColor = themeArray.getColor(R.styleable.pspdf__ThumbnailBar_pspdf__thumbnailBorderColor,
                    ContextCompat.getColor(context, android.R.color.black));

            // Width and height go through the setters, not direct assignment, so a zero or
            // negative size from the theme or the resources throws IllegalArgumentException from
            // this constructor. Colors are not checked.
            setThumbnailWidth(themeArray.getDimensionPixelSize(R.styleable.pspdf__ThumbnailBar_pspdf__thumbnailWidth,
                    resources.getDimensionPixelSize(R.dimen.pspdf__thumbnail_width)));

            setThumbnailHeight(themeArray.getDimensionPixelSize(R.styleable.pspdf__ThumbnailBar_pspdf__thumbnailHeight,
                    resources.getDimensionPixelSize(R.dimen.pspdf__thumbnail_height)));

            // The TypedArray must be recycled only after the last read. Any new attribute read has
            // to go above this line.
            themeArray.recycle();
        }

        /**
         * Sets the background color used in the thumbnail bar.
         *
         * @param backgroundColor The new background color.
         * @return Returns this instance, for chaining.
         */
        public Builder setBackgroundColor(@ColorInt int backgroundColor) {
            this.backgroundColor = backgroundColor;
            return this;
        }

        /**
         * Sets the thumbnail width in pixels.
         *
         * @param width The new width in pixels.
         * @return Returns this instance, for chaining.
         */
        public Builder setThumbnailWidth(@Dimension int width) {
            // Zero and negative widths are rejected, and the previous width is kept when this
            // throws.
            if (width <= 0)
                throw new IllegalArgumentException("Thumbnail width has to be larger than 0.");
            thumbnailWidth = width;
            return this;
        }

        /**
         * Sets the thumbnail height in pixels.
         *
         * @param height The new height in pixels.
         * @return Returns this instance, for chaining.
         */
        public Builder setThumbnailHeight(@Dimension int height) {
            // Same rule as for the width: height must be at least 1 pixel, and on failure the old
            // value stays.
            if (height <= 0)
                throw new IllegalArgumentException("Thumbnail height has to be larger than 0.");

            thumbnailHeight = height;
            return this;
        }

        /**
         * Sets the thumbnail border color.
         *
         * @param thumbnailBorderColor The new thumbnail border color.
         * @return Returns this instance, for chaining.
         */
        public Builder setThumbnailBorderColor(@ColorInt int thumbnailBorderColor) {
            this.thumbnailBorderColor = thumbnailBorderColor;
            return this;
        }

        /**
         * @return Returns a newly built configuration object, filled with the set settings.
         */
        public ThumbnailBarThemeConfiguration build() {
            // Copies the current values, so later setter calls on this builder do not change an
            // already built configuration. The same builder can build several objects.
            return new AutoParcel_ThumbnailBarThemeConfiguration(backgroundColor, thumbnailWidth, thumbnailHeight,
                    thumbnailBorderColor);
        }
    }

}
