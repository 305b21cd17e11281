/*
 * Collects five password-view theme values, four colors and an icon resource id, in a mutable
 * Builder and freezes them into an immutable parcelable configuration. The Builder constructor
 * seeds every value from the current theme's password view style, falling back to library colors.
 * The chained setters then override single values, and build copies the current values into a new
 * AutoParcel_PasswordViewThemeConfiguration.
 */
package com.pspdfkit.configuration.theming;

import android.annotation.SuppressLint;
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
 * An immutable class holding the settings of a password dialog theme.
 */
@AutoParcel
public abstract class PasswordViewThemeConfiguration implements Parcelable {

    @ColorInt
    public abstract int getColor();

    @ColorInt
    public abstract int getHintColor();

    @ColorInt
    public abstract int getErrorColor();

    @ColorInt
    public abstract int getFloatingHintColor();

    @DrawableRes
    public abstract int getIconResourceId();

    /**
     * Each build call makes a new instance from the values held at that moment, so one Builder can
     * produce several configurations.
     */
    public static class Builder {

        @ColorInt
        private int color;

        @ColorInt
        private int hintColor;

        @ColorInt
        private int errorColor;

        @ColorInt
        private int floatingHintColor;

        @DrawableRes
        private int iconResourceId;

        @SuppressLint("PrivateResource")
        public Builder(@NonNull Context context) {
            // With no attribute set passed, values resolve from the theme's
            // pspdf__passwordViewStyle attribute, or from the pspdf__PasswordView style when the
            // theme sets none.
            TypedArray typedArray = context.getTheme().obtainStyledAttributes(null, R.styleable.pspdf__PasswordView, R.attr.pspdf__passwordViewStyle, R.style.pspdf__PasswordView);
            // getColor returns the ContextCompat fallback only when the styled attributes hold no
            // value for this index.
            this.color = typedArray.getColor(R.styleable.pspdf__PasswordView_pspdf__color, ContextCompat.getColor(context, R.color.pspdf__color_dark));
            this.hintColor = typedArray.getColor(R.styleable.pspdf__PasswordView_pspdf__hintColor, ContextCompat.getColor(context, R.color.pspdf__color_gray));
            this.errorColor = typedArray.getColor(R.styleable.pspdf__PasswordView_pspdf__errorColor, ContextCompat.getColor(context, R.color.pspdf__color_error));
            this.floatingHintColor = typedArray.getColor(R.styleable.pspdf__PasswordView_pspdf__floatingHintColor, ContextCompat.getColor(context, R.color.pspdf__color));
            // An icon missing from the style leaves -1 here rather than a resource id, and build
            // passes that on unchanged.
            this.iconResourceId = typedArray.getResourceId(R.styleable.pspdf__PasswordView_pspdf__icon, -1);
            // Recycled only after all five reads, because the TypedArray must not be read after
            // recycling.
            typedArray.recycle();
        }

        /**
         * Sets the color to be used for text and borders.
         */
        @NonNull
        public Builder setColor(@ColorInt int color) {
            // Returning the builder lets setters be chained before build.
            this.color = color;
            return this;
        }

        /**
         * Sets the color to be used for hints.
         */
        @NonNull
        public Builder setHintColor(@ColorInt int hintColor) {
            this.hintColor = hintColor;
            return this;
        }

        @NonNull
        public Builder setFloatingHintColor(@ColorInt int floatingHintColor) {
            this.floatingHintColor = floatingHintColor;
            return this;
        }

        /**
         * Sets the color to be used in case of an error.
         */
        @NonNull
        public Builder setErrorColor(@ColorInt int errorColor) {
            this.errorColor = errorColor;
            return this;
        }

        /**
         * Sets the resource id of the icon to be used in the password dialog.
         */
        @NonNull
        public Builder setIconResourceId(@DrawableRes int iconResourceId) {
            this.iconResourceId = iconResourceId;
            return this;
        }

        /**
         * Creates an {@link PasswordViewThemeConfiguration} with the specified settings.
         */
        @NonNull
        public PasswordViewThemeConfiguration build() {
            // Argument order must match the generated constructor: color, hint, error, floating
            // hint, then icon.
            return new AutoParcel_PasswordViewThemeConfiguration(color, hintColor, errorColor, floatingHintColor, iconResourceId);
        }

    }

}
