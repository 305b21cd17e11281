package com.pspdfkit.configuration.theming;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcelable;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;

import com.pspdfkit.R;

import auto.parcel.AutoParcel;

//@formatter:off
@AutoParcel
public abstract class ModularSearchThemeConfiguration implements Parcelable {
    @ColorInt
    public abstract int getBackgroundColor();

    @ColorInt
    public abstract int getInputFieldTextColor();

    @ColorInt
    public abstract int getInputFieldHintColor();

    @ColorInt
    public abstract int getInputFieldBackgroundColor();

    @ColorInt
    public abstract int getSeparatorColor();

    @ColorInt
    public abstract int getListItemBackgroundColor();

    @ColorInt
    public abstract int getListItemTitleColor();

    @ColorInt
    public abstract int getListItemSubtitleColor();

    public abstract int getListSelector();

    @ColorInt
    public abstract int getHighlightTextColor();

    @ColorInt
    public abstract int getHighlightBackgroundColor();

    @ColorInt
    public abstract int getHighlightBorderColor();

    /**
     * Builder used to configure the configuration class.
     */
    public static class Builder {

        @ColorInt
        private int backgroundColor;
        @ColorInt
        private int inputFieldTextColor;
        @ColorInt
        private int inputFieldHintColor;
        @ColorInt
        private int inputFieldBackgroundColor;
        @ColorInt
        private int separatorColor;
        private int listSelector;
        @ColorInt
        private int listItemBackgroundColor;
        @ColorInt
        private int listItemTitleColor;
        @ColorInt
        private int listItemSubtitleColor;
        @ColorInt
        private int highlightBackgroundColor;
        @ColorInt
        private int highlightTextColor;
        @ColorInt
        private int highlightBorderColor;


        // Recommended settings
        public Builder(@NonNull Context context) {
            final TypedArray typedArray = context.getTheme()
                    .obtainStyledAttributes(null, R.styleable.pspdf__SearchViewModular,
                            R.attr.pspdf__modularSearchStyle, R.style.pspdf__SearchViewModular);

            backgroundColor = typedArray.getColor(R.styleable.pspdf__SearchViewModular_pspdf__backgroundColor,
                    ContextCompat.getColor(context, R.color.pspdf__color_white));
            inputFieldTextColor = typedArray.getColor(
                    R.styleable.pspdf__SearchViewModular_pspdf__inputFieldTextColor,
                    ContextCompat.getColor(context, R.color.pspdf__color_gray_dark));
            inputFieldHintColor = typedArray.getColor(
                    R.styleable.pspdf__SearchViewModular_pspdf__inputFieldHintColor,
                    ContextCompat.getColor(context, R.color.pspdf__color_gray));
            // Uses the platform's transparent color, so when the style does not set it the input
            // field shows whatever lies behind it.
            inputFieldBackgroundColor = typedArray.getColor(
                    R.styleable.pspdf__SearchViewModular_pspdf__inputFieldBackgroundColor,
                    ContextCompat.getColor(context, android.R.color.transparent));
            separatorColor = typedArray.getColor(
                    R.styleable.pspdf__SearchViewModular_pspdf__separatorColor,
                    ContextCompat.getColor(context, R.color.pspdf__color_gray_light));
            // 0 is never a valid Android resource id, so this default means no selector was set
            // anywhere.
            listSelector = typedArray.getResourceId(
                    R.styleable.pspdf__SearchViewModular_pspdf__listItemSelector, 0);
            listItemBackgroundColor = typedArray.getColor(
                    R.styleable.pspdf__SearchViewModular_pspdf__listItemBackgroundColor,
                    ContextCompat.getColor(context, android.R.color.transparent));
            listItemTitleColor = typedArray.getColor(
                    R.styleable.pspdf__SearchViewModular_pspdf__listItemTitleColor,
                    ContextCompat.getColor(context, R.color.pspdf__color_gray));
            listItemSubtitleColor = typedArray.getColor(
                    R.styleable.pspdf__SearchViewModular_pspdf__listItemSubtitleColor,
                    ContextCompat.getColor(context, R.color.pspdf__color_gray_dark));
            highlightBackgroundColor = typedArray.getColor(
                    R.styleable.pspdf__SearchViewModular_pspdf__highlightBackgroundColor,
                    ContextCompat.getColor(context, R.color.pspdf__color_highlight));
            highlightTextColor = typedArray.getColor(
                    R.styleable.pspdf__SearchViewModular_pspdf__highlightTextColor,
                    ContextCompat.getColor(context, R.color.pspdf__color_black));
            highlightBorderColor = typedArray.getColor(
                    R.styleable.pspdf__SearchViewModular_pspdf__highlightBorderColor,
                    ContextCompat.getColor(context, R.color.pspdf__color_black));
            // Recycled after the last read. All values now live in the builder's fields.
            typedArray.recycle();
        }

        /**
         * Sets the background color of the search screen.
         *
         * @param backgroundColor the id of the color resolved by the {@link ContextCompat#getColor(Context, int)} method.
         */
        @NonNull
        public Builder setBackgroundColor(@ColorInt int backgroundColor) {
            this.backgroundColor = backgroundColor;
            return this;
        }

        /**
         * Sets the color of the text in the input field for the search term.
         *
         * @param inputFieldTextColor the id of the color resolved by the {@link ContextCompat#getColor(Context, int)} method.
         */
        @NonNull
        public Builder setInputFieldTextColor(@ColorInt int inputFieldTextColor) {
            this.inputFieldTextColor = inputFieldTextColor;
            return this;
        }

        /**
         * Sets the color of the hint text in the input field for the search term.
         *
         * @param inputFieldHintColor the id of the color resolved by the {@link ContextCompat#getColor(Context, int)} method.
         */
        @NonNull
        public Builder setInputFieldHintColor(@ColorInt int inputFieldHintColor) {
            this.inputFieldHintColor = inputFieldHintColor;
            return this;
        }

        /**
         * Sets the background color of the input field for the search term.
         *
         * @param inputFieldBackgroundColor the id of the color resolved by the {@link ContextCompat#getColor(Context, int)} method.
         */
        @NonNull
        public Builder setInputFieldBackgroundColor(@ColorInt int inputFieldBackgroundColor) {
            this.inputFieldBackgroundColor = inputFieldBackgroundColor;
            return this;
        }

        /**
         * Sets the color of the separator lines between the individual items in the search results list.
         *
         * @param separatorColor the id of the color resolved by the {@link ContextCompat#getColor(Context, int)} method.
         */
        @NonNull
        public Builder setSeparatorColor(@ColorInt int separatorColor) {
            this.separatorColor = separatorColor;
            return this;
        }

        /**
         * Sets the color of the list item background.
         *
         * @param listItemBackgroundColor the id of the color resolved by the {@link ContextCompat#getColor(Context, int)} method.
         */
        @NonNull
        public Builder setListItemBackgroundColor(@ColorInt int listItemBackgroundColor) {
            this.listItemBackgroundColor = listItemBackgroundColor;
            return this;
        }

        /**
         * Sets the color of the list item main text.
         *
         * @param listItemTitleColor the id of the color resolved by the {@link ContextCompat#getColor(Context, int)} method.
         */
        @NonNull
        public Builder setListItemTitleColor(@ColorInt int listItemTitleColor) {
            this.listItemTitleColor = listItemTitleColor;
            return this;
        }

        /**
         * Sets the color of the list item subtitle.
         *
         * @param listItemSubtitleColor the id of the color resolved by the {@link ContextCompat#getColor(Context, int)} method.
         */
        @NonNull
        public Builder setListItemSubtitleColor(@ColorInt int listItemSubtitleColor) {
            this.listItemSubtitleColor = listItemSubtitleColor;
            return this;
        }

        /**
         * Sets the list item selector.
         *
         * @param listSelector the resource id of the list item selector.
         */
        @NonNull
        public Builder setListSelector(int listSelector) {
            this.listSelector = listSelector;
            return this;
        }

        /**
         * Sets the color of the highlighter fill color in the search results.
         *
         * @param highlightBackgroundColor the id of the color resolved by the {@link ContextCompat#getColor(Context, int)} method.
         */
        @NonNull
        public Builder setHighlightBackgroundColor(@ColorInt int highlightBackgroundColor) {
            this.highlightBackgroundColor = highlightBackgroundColor;
            return this;
        }

        /**
         * Sets the color of text in highlighter for search results.
         *
         * @param highlightTextColor the id of the color resolved by the {@link ContextCompat#getColor(Context, int)} method.
         */
        @NonNull
        public Builder setHighlightTextColor(@ColorInt int highlightTextColor) {
            this.highlightTextColor = highlightTextColor;
            return this;
        }

        /**
         * Sets the color of the highlighter border in the search results.
         *
         * @param highlightBorderColor the id of the color resolved by the {@link ContextCompat#getColor(Context, int)} method.
         */
        @NonNull
        public Builder setHighlightBorderColor(@ColorInt int highlightBorderColor) {
            this.highlightBorderColor = highlightBorderColor;
            return this;
        }

        /**
         * Creates the theme configuration instance for the modular search.
         *
         * @return a new instance of the theme configuration class for the modular search.
         */
        @NonNull
        public ModularSearchThemeConfiguration build() {
            return new AutoParcel_ModularSearchThemeConfiguration(backgroundColor, inputFieldTextColor,
                    inputFieldHintColor, inputFieldBackgroundColor, separatorColor,
                    listItemBackgroundColor, listItemTitleColor, listItemSubtitleColor,
                    listSelector, highlightTextColor, highlightBackgroundColor, highlightBorderColor);
        }
    }
}
