package com.pspdfkit.configuration.theming;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Parcelable;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;

import com.pspdfkit.R;

/**
 * <p>
 * Allows modification of the icons in the action bar on the PdfFragment.
 * </p>
 */
public abstract class ActionBarIconsThemeConfiguration implements Parcelable {

    /**
     * @return The color of the icons, that are not selected.
     */
    public abstract int getIconsColor();

    /**
     * @return The color of the icons, that are selected.
     */
    public abstract int getIconsColorActivated();

    /**
     * @return The outline icon drawable in the action bar.
     */
    public abstract int getOutlineIcon();

    /**
     * @return The search icon drawable in the action bar.
     */
    public abstract int getSearchIcon();

    /**
     * @return The thumbnail grid drawable icon in the action bar.
     */
    public abstract int getThumbnailGridIcon();

    /**
     * @return The edit annotations drawable icon in the action bar.
     */
    public abstract int getEditAnnotationsIcon();

    /**
     * @return The share icon drawable in the action bar.
     */
    public abstract int getShareIcon();

    /**
     * @return The outline icon drawable (activated state) in the action bar.
     */
    public abstract int getOutlineIconActivated();

    /**
     * @return The search icon drawable (activated state) in the action bar.
     */
    public abstract int getSearchIconActivated();

    /**
     * @return The thumbnail grid drawable icon (activated state) in the action bar.
     */
    public abstract int getThumbnailGridIconActivated();

    /**
     * Used to create a new {@link ActionBarIconsThemeConfiguration} and use the default values.
     */
    public static class Builder {
        /**
         * These start with the theme values resolved in the constructor. Setters then override
         * single values before build.
         */
        private int iconsColor;
        private int iconsColorActivated;
        private int outlineIcon;
        private int searchIcon;
        private int thumbnailGridIcon;
        private int editAnnotationsIcon;
        private int shareIcon;
        private int outlineIconActivated;
        private int searchIconActivated;
        private int thumbnailGridIconActivated;

        /**
         * Defaults come from the given context's theme, so two contexts with different themes can
         * yield different configurations.
         */
        public Builder(@NonNull final Context context) {

            Resources.Theme theme = context.getTheme();

            // With no attribute set passed, values come from the style the theme assigns to
            // pspdf__actionBarIconsStyle. The pspdf__ActionBarIcons style is used only when the
            // theme does not supply that attribute.
            final TypedArray a = theme.obtainStyledAttributes(null, R.styleable.pspdf__ActionBarIcons, R.attr.pspdf__actionBarIconsStyle,
                    R.style.pspdf__ActionBarIcons);

            // The second argument of each getter is the fallback when neither the theme nor the
            // style sets the attribute. Both colors fall back to white.
            iconsColor = a.getColor(R.styleable.pspdf__ActionBarIcons_pspdf__iconsColor, ContextCompat.getColor(context, R.color.pspdf__color_white));
            outlineIcon = a.getResourceId(R.styleable.pspdf__ActionBarIcons_pspdf__outlineIcon, R.drawable.pspdf__ic_outline);
            searchIcon = a.getResourceId(R.styleable.pspdf__ActionBarIcons_pspdf__searchIcon, R.drawable.pspdf__ic_search);
            thumbnailGridIcon = a.getResourceId(R.styleable.pspdf__ActionBarIcons_pspdf__gridIcon, R.drawable.pspdf__ic_thumbnails);
            editAnnotationsIcon = a.getResourceId(R.styleable.pspdf__ActionBarIcons_pspdf__editAnnotationsIcon, R.drawable.pspdf__ic_edit_annotations);
            shareIcon = a.getResourceId(R.styleable.pspdf__ActionBarIcons_pspdf__shareIcon, R.drawable.pspdf__ic_share);
            iconsColorActivated = a.getColor(R.styleable.pspdf__ActionBarIcons_pspdf__iconsColorActivated, ContextCompat.getColor(context,
                    R.color.pspdf__color_white));
            // The activated outline and search icons fall back to the same drawables as the normal
            // ones. Only the thumbnail grid has a separate activated default.
            outlineIconActivated = a.getResourceId(R.styleable.pspdf__ActionBarIcons_pspdf__outlineIconActivated, R.drawable.pspdf__ic_outline);
            searchIconActivated = a.getResourceId(R.styleable.pspdf__ActionBarIcons_pspdf__searchIconActivated, R.drawable.pspdf__ic_search);
            thumbnailGridIconActivated = a.getResourceId(R.styleable.pspdf__ActionBarIcons_pspdf__gridIconActivated,
                    R.drawable.pspdf__ic_thumbnails_active);

            // The TypedArray must be recycled once every value is read. Nothing may read from it
            // after this line.
            a.recycle();
        }

        /**
         * The color of the icons, that are not selected.
         *
         * @param iconsColor color for the icons
         */
        public Builder setIconsColor(final int iconsColor) {
            this.iconsColor = iconsColor;
            return this;
        }

        /**
         * The color of the icons, that are selected.
         *
         * @param iconsColorActivated color for the activated icons
         */
        public Builder setIconsColorActivated(final int iconsColorActivated) {
            this.iconsColorActivated = iconsColorActivated;
            return this;
        }

        /**
         * The drawable of the outline icon, that is shown in the action bar.
         *
         * @param outlineIcon resource id for the outline drawable
         */
        public Builder setOutlineIcon(@DrawableRes final int outlineIcon) {
            // Nothing here checks that the id names a drawable. @DrawableRes is only a lint hint,
            // so any int is stored as given.
            this.outlineIcon = outlineIcon;
            return this;
        }

        /**
         * The drawable of the search icon, that is shown in the action bar.
         *
         * @param searchIcon resource id for the search drawable
         */
        public Builder setSearchIcon(@DrawableRes final int searchIcon) {
            this.searchIcon = searchIcon;
            return this;
        }

        /**
         * The drawable of the thumbnail grid icon, that is shown in the action bar.
         *
         * @param thumbnailGridIcon resource id for the thumbnail grid drawable
         */
        public Builder setThumbnailGridIcon(@DrawableRes final int thumbnailGridIcon) {
            this.thumbnailGridIcon = thumbnailGridIcon;
            return this;
        }

        /**
         * The drawable of the edit annotations icon, that is shown in the action bar.
         *
         * @param editAnnotationsIcon resource id of the edit annotations drawable
         */
        public Builder setEditAnnotationsIcon(@DrawableRes final int editAnnotationsIcon) {
            this.editAnnotationsIcon = editAnnotationsIcon;
            return this;
        }

        /**
         * The drawable of the share icon, that is shown in the action bar.
         *
         * @param shareIcon resource id of the share drawable
         */
        public Builder setShareIcon(@DrawableRes final int shareIcon) {
            this.shareIcon = shareIcon;
            return this;
        }

        /**
         * The activated drawable of the outline icon, that is shown in the action bar.
         *
         * @param outlineIconActivated resource id for the activated outline drawable
         */
        public Builder setOutlineIconActivated(@DrawableRes final int outlineIconActivated) {
            this.outlineIconActivated = outlineIconActivated;
            return this;
        }

        /**
         * The activated drawable of the search icon, that is shown in the action bar.
         *
         * @param searchIconActivated resource id for the search drawable
         */
        public Builder setSearchIconActivated(@DrawableRes final int searchIconActivated) {
            this.searchIconActivated = searchIconActivated;
            return this;
        }

        /**
         * The activated drawable of the thumbnail grid icon, that is shown in the action bar.
         *
         * @param thumbnailGridIconActivated resource id for the thumbnail grid drawable
         */
        public Builder setThumbnailGridIconActivated(@DrawableRes final int thumbnailGridIconActivated) {
            this.thumbnailGridIconActivated = thumbnailGridIconActivated;
            return this;
        }

        /**
         * @return The constructed {@link ActionBarIconsThemeConfiguration}.
         */
        public ActionBarIconsThemeConfiguration build() {
            // All ten arguments are ints passed by position. Their order must match the AutoParcel
            // constructor exactly, because a swap compiles but mixes up colors and icons.
            return new AutoParcel_ActionBarIconsThemeConfiguration(iconsColor, iconsColorActivated, outlineIcon, searchIcon, thumbnailGridIcon,
                    editAnnotationsIcon, shareIcon, outlineIconActivated, searchIconActivated, thumbnailGridIconActivated);
        }

    }

}
