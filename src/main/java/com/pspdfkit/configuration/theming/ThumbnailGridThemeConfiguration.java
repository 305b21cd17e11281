package com.pspdfkit.configuration.theming;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcelable;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.StyleRes;
import android.support.v4.content.ContextCompat;

import com.pspdfkit.R;

/**
 * Describes the configuration of the thumbnail grid theme.
 */
public abstract class ThumbnailGridThemeConfiguration implements Parcelable {

    /**
     * @return Returns the item background color.
     */
    @ColorInt
    public abstract int getBackgroundColor();

    /**
     * @return Returns the theme style resource for the page label text.
     */
    public abstract int getItemLabelTextStyle();

    /**
     * @return Returns the drawable resource id for the label background.
     */
    public abstract int getItemLabelBackground();

    /**
     * Builder for a {@link com.pspdfkit.configuration.theming.ThumbnailGridThemeConfiguration}.
     */
    public static class Builder {

        /**
         * The item background color.
         */
        @ColorInt
        private int backgroundColor;

        /**
         * The theme style resource for the page label text.
         */
        private int itemLabelTextStyle;

        /**
         * The drawable resource id for the label background.
         */
        private int itemLabelBackground;

        /**
         * Creates a builder for the passed context.
         *
         * @param context Requires a context for the current theme.
         */
        public Builder(Context context) {
            // Reads the attributes from the style that the theme's pspdf__thumbnailGridStyle
            // attribute points to, with pspdf__ThumbnailGrid as the fallback style. Each getter
            // below supplies the value used when neither style defines the attribute.
            TypedArray themeArray = context.getTheme()
                    .obtainStyledAttributes(null, R.styleable.pspdf__ThumbnailGrid,
                            R.attr.pspdf__thumbnailGridStyle, R.style.pspdf__ThumbnailGrid);

            backgroundColor = themeArray.getColor(R.styleable.pspdf__ThumbnailGrid_pspdf__backgroundColor,
                    ContextCompat.getColor(context, R.color.pspdf__color_gray_light));

            // Stores the style resource id itself, not the resolved text attributes. Whoever
            // applies the label style resolves it later.
            itemLabelTextStyle = themeArray.getResourceId(R.styleable.pspdf__ThumbnailGrid_pspdf__itemLabelTextStyle,
                    R.style.pspdf__ThumbnailGridItemLabelDefStyle);

            // Stores a drawable resource id. By default this is a transparent circle shape.
            itemLabelBackground = themeArray.getResourceId(R.styleable.pspdf__ThumbnailGrid_pspdf__itemLabelBackground,
                    R.drawable.pspdf__circle_shape_transparent);

            // Recycle after the last read. Reading from the array after this is not allowed.
            themeArray.recycle();
        }

        /**
         * Sets the item background color.
         *
         * @param backgroundColor The new background color for the item.
         * @return Returns this instance, for chaining.
         */
        public Builder setBackgroundColor(@ColorInt int backgroundColor) {
            this.backgroundColor = backgroundColor;
            return this;
        }

        /**
         * Sets the page label text style theme resource.
         *
         * @param itemLabelTextStyle The text style theme resource.
         * @return Returns this instance, for chaining.
         */
        public Builder setItemLabelTextStyle(@StyleRes int itemLabelTextStyle) {
            // No validation: any int, including 0, is stored as the style id.
            this.itemLabelTextStyle = itemLabelTextStyle;
            return this;
        }

        /**
         * Sets the item label background drawable resource id.
         *
         * @param itemLabelBackgroundDrawableRes The drawable resource id.
         * @return Returns this instance, for chaining.
         */
        public Builder setItemLabelBackground(@DrawableRes int itemLabelBackgroundDrawableRes) {
            // No validation: the id is stored as given.
            this.itemLabelBackground = itemLabelBackgroundDrawableRes;
            return this;
        }

        /**
         * @return Returns a newly built configuration object, filled with the set settings.
         */
        public ThumbnailGridThemeConfiguration build() {
            // Takes the current values, so the built object does not follow later setter calls.
            return new AutoParcel_ThumbnailGridThemeConfiguration(backgroundColor, itemLabelTextStyle,
                    itemLabelBackground);
        }
    }
}
