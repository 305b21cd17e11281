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

//@formatter:off
@AutoParcel
public abstract class OutlineThemeConfiguration implements Parcelable {

    @ColorInt
    public abstract int getBackgroundColor();

    @ColorInt
    public abstract int getDefaultTextColor();

    public abstract int getListSelector();

    @ColorInt
    public abstract int getBookmarksBarBackgroundColor();

    @ColorInt
    public abstract int getBookmarksBarIconColor();

    @DrawableRes
    public abstract int getBookmarksAddIcon();

    @DrawableRes
    public abstract int getBookmarksEditIcon();

    @DrawableRes
    public abstract int getBookmarksDoneIcon();

    /**
     * Builder used to configure the configuration class.
     */
    public static class Builder {
        @ColorInt
        private int backgroundColor;
        @ColorInt
        private int defaultTextColor;
        private int listSelector;
        @ColorInt
        private int bookmarksBarBackgroundColor;
        @ColorInt
        private int bookmarksBarIconColor;
        @DrawableRes
        private int bookmarksAddIcon;
        @DrawableRes
        private int bookmarksEditIcon;
        @DrawableRes
        private int bookmarksDoneIcon;


        // Recommended settings
        public Builder(@NonNull Context context) {
            final TypedArray typedArray = context.getTheme()
                    .obtainStyledAttributes(null, R.styleable.pspdf__OutlineView,
                            R.attr.pspdf__outlineViewStyle, R.style.pspdf__OutlineView);

            backgroundColor = typedArray.getColor(R.styleable.pspdf__OutlineView_pspdf__backgroundColor,
                    ContextCompat.getColor(context, R.color.pspdf__color_white));
            // 0 is never a valid resource id, so it marks that no selector was set.
            listSelector = typedArray.getResourceId(R.styleable.pspdf__OutlineView_pspdf__listItemSelector, 0);
            defaultTextColor = typedArray.getColor(R.styleable.pspdf__OutlineView_pspdf__defaultTextColor,
                    ContextCompat.getColor(context, R.color.pspdf__color_black));
            bookmarksBarBackgroundColor = typedArray.getColor(
                    R.styleable.pspdf__OutlineView_pspdf__bookmarksBarBackgroundColor,
                    ContextCompat.getColor(context, R.color.pspdf__color_white));
            bookmarksBarIconColor = typedArray.getColor(
                    R.styleable.pspdf__OutlineView_pspdf__bookmarksBarIconColor,
                    ContextCompat.getColor(context, R.color.pspdf__color_black));
            // The bookmark icons fall back to 0, meaning no drawable, unless a style supplies
            // them. This differs from the inline search icons, which have drawable defaults.
            bookmarksAddIcon = typedArray.getResourceId(R.styleable.pspdf__OutlineView_pspdf__bookmarksAddIcon, 0);
            bookmarksEditIcon = typedArray.getResourceId(R.styleable.pspdf__OutlineView_pspdf__bookmarksEditIcon, 0);
            bookmarksDoneIcon = typedArray.getResourceId(R.styleable.pspdf__OutlineView_pspdf__bookmarksDoneIcon, 0);

            typedArray.recycle();
        }


        /**
         * Sets the background color of the document outline.
         *
         * @param backgroundColor the id of the color resolved by the {@link ContextCompat#getColor(Context, int)} method.
         */
        public Builder setBackgroundColor(@ColorInt int backgroundColor) {
            this.backgroundColor = backgroundColor;
            return this;
        }

        /**
         * Sets the list item selector for the elements of the document outline.
         *
         * @param listSelector the resource id of the list item selector.
         */
        @NonNull
        public Builder setListSelector(int listSelector) {
            this.listSelector = listSelector;
            return this;
        }

        /**
         * Sets the color of the text for the elements of the document outline.
         *
         * @param defaultTextColor the id of the color resolved by the {@link ContextCompat#getColor(Context, int)} method.
         */
        public Builder setDefaultTextColor(@ColorInt int defaultTextColor) {
            this.defaultTextColor = defaultTextColor;
            return this;
        }

        /**
         * Sets the background color of the bookmarks bar widget.
         *
         * @param backgroundColor the id of the color resolved by the {@link ContextCompat#getColor(Context, int)} method.
         */
        public void setBookmarksBarBackgroundColor(@ColorInt int backgroundColor) {
            this.bookmarksBarBackgroundColor = backgroundColor;
        }

        /**
         * Sets the color of the add bookmark, edit bookmark and done icons.
         *
         * @param iconColor the id of the color resolved by the {@link ContextCompat#getColor(Context, int)} method.
         */
        public void setBookmarksBarIconColor(@ColorInt int iconColor) {
            this.bookmarksBarIconColor = iconColor;
        }

        /**
         * Sets the drawable used as the icon for adding a new bookmark in the bookmark bar.
         *
         * @param addIcon icon resource id.
         */
        public void setBookmarksAddIcon(@DrawableRes int addIcon) {
            this.bookmarksAddIcon = addIcon;
        }

        /**
         * Sets the drawable used as the icon for editing a bookmark in the bookmark bar.
         *
         * @param editIcon icon resource id.
         */
        public void setBookmarksEditIcon(@DrawableRes int editIcon) {
            this.bookmarksEditIcon = editIcon;
        }

        /**
         * Sets the drawable used as the done icon in the bookmark bar.
         *
         * @param doneIcon icon resource id.
         */
        public void setBookmarksDoneIcon(@DrawableRes int doneIcon) {
            this.bookmarksDoneIcon = doneIcon;
        }

        /**
         * Creates the theme configuration instance for the document outline.
         *
         * @return a new instance of the theme configuration class for the document outline.
         */
        @NonNull
        public OutlineThemeConfiguration build() {
            return new AutoParcel_OutlineThemeConfiguration(backgroundColor, defaultTextColor, listSelector,
                    bookmarksBarBackgroundColor, bookmarksBarIconColor, bookmarksAddIcon, bookmarksEditIcon, bookmarksDoneIcon);
        }
    }
}
