/*
 * Immutable value holder for the action-bar icon theme: two color ints followed by eight drawable
 * resource ids. ActionBarIconsThemeConfiguration.Builder.build() creates it, passing the colors
 * first, then the five normal icons, then the three activated ones. Code that draws the action bar
 * reads the values back through the getters. Instances can be compared, hashed and sent through an
 * Android Parcel, where the ten values travel as boxed Integers in field order.
 */
package com.pspdfkit.configuration.theming;

import android.os.Parcel;
import android.os.Parcelable;

final class AutoParcel_ActionBarIconsThemeConfiguration extends ActionBarIconsThemeConfiguration {

    private final int iconsColor;
    private final int iconsColorActivated;
    private final int outlineIcon;
    private final int searchIcon;
    private final int thumbnailGridIcon;
    private final int editAnnotationsIcon;
    private final int shareIcon;
    private final int outlineIconActivated;
    private final int searchIconActivated;
    private final int thumbnailGridIconActivated;

    /**
     * All ten parameters are plain ints, so swapping two positional arguments still compiles but
     * silently mixes up colors or icons. Builder.build() passes its values in exactly this order.
     */
    AutoParcel_ActionBarIconsThemeConfiguration(
            int iconsColor,
            int iconsColorActivated,
            int outlineIcon,
            int searchIcon,
            int thumbnailGridIcon,
            int editAnnotationsIcon,
            int shareIcon,
            int outlineIconActivated,
            int searchIconActivated,
            int thumbnailGridIconActivated) {
        this.iconsColor = iconsColor;
        this.iconsColorActivated = iconsColorActivated;
        this.outlineIcon = outlineIcon;
        this.searchIcon = searchIcon;
        this.thumbnailGridIcon = thumbnailGridIcon;
        this.editAnnotationsIcon = editAnnotationsIcon;
        this.shareIcon = shareIcon;
        this.outlineIconActivated = outlineIconActivated;
        this.searchIconActivated = searchIconActivated;
        this.thumbnailGridIconActivated = thumbnailGridIconActivated;
    }

    @Override
    public int getIconsColor() {
        return iconsColor;
    }

    @Override
    public int getIconsColorActivated() {
        return iconsColorActivated;
    }

    @Override
    public int getOutlineIcon() {
        return outlineIcon;
    }

    @Override
    public int getSearchIcon() {
        return searchIcon;
    }

    @Override
    public int getThumbnailGridIcon() {
        return thumbnailGridIcon;
    }

    @Override
    public int getEditAnnotationsIcon() {
        return editAnnotationsIcon;
    }

    @Override
    public int getShareIcon() {
        return shareIcon;
    }

    @Override
    public int getOutlineIconActivated() {
        return outlineIconActivated;
    }

    @Override
    public int getSearchIconActivated() {
        return searchIconActivated;
    }

    @Override
    public int getThumbnailGridIconActivated() {
        return thumbnailGridIconActivated;
    }

    @Override
    public String toString() {
        return "ActionBarIconsThemeConfiguration{"
                + "iconsColor=" + iconsColor
                + ", " + "iconsColorActivated=" + iconsColorActivated
                + ", " + "outlineIcon=" + outlineIcon
                + ", " + "searchIcon=" + searchIcon
                + ", " + "thumbnailGridIcon=" + thumbnailGridIcon
                + ", " + "editAnnotationsIcon=" + editAnnotationsIcon
                + ", " + "shareIcon=" + shareIcon
                + ", " + "outlineIconActivated=" + outlineIconActivated
                + ", " + "searchIconActivated=" + searchIconActivated
                + ", " + "thumbnailGridIconActivated=" + thumbnailGridIconActivated
                + "}";
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // Compares all ten values through the other object's getters, so it works against any
        // ActionBarIconsThemeConfiguration implementation. Resource ids are compared as raw ints,
        // not by the drawables they resolve to.
        if (o instanceof ActionBarIconsThemeConfiguration) {
            ActionBarIconsThemeConfiguration that = (ActionBarIconsThemeConfiguration) o;
            return (this.iconsColor == that.getIconsColor())
                    && (this.iconsColorActivated == that.getIconsColorActivated())
                    && (this.outlineIcon == that.getOutlineIcon())
                    && (this.searchIcon == that.getSearchIcon())
                    && (this.thumbnailGridIcon == that.getThumbnailGridIcon())
                    && (this.editAnnotationsIcon == that.getEditAnnotationsIcon())
                    && (this.shareIcon == that.getShareIcon())
                    && (this.outlineIconActivated == that.getOutlineIconActivated())
                    && (this.searchIconActivated == that.getSearchIconActivated())
                    && (this.thumbnailGridIconActivated == that.getThumbnailGridIconActivated());
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Multiplies by 1000003 and XORs in each of the ten ints in declaration order, letting
        // overflow wrap. For example, if iconsColor were 2, the first step would give 1000003 ^ 2
        // = 1000001. Equal configurations therefore always produce the same hash.
        int h = 1;
        h *= 1000003;
        h ^= this.iconsColor;
        h *= 1000003;
        h ^= this.iconsColorActivated;
        h *= 1000003;
        h ^= this.outlineIcon;
        h *= 1000003;
        h ^= this.searchIcon;
        h *= 1000003;
        h ^= this.thumbnailGridIcon;
        h *= 1000003;
        h ^= this.editAnnotationsIcon;
        h *= 1000003;
        h ^= this.shareIcon;
        h *= 1000003;
        h ^= this.outlineIconActivated;
        h *= 1000003;
        h ^= this.searchIconActivated;
        h *= 1000003;
        h ^= this.thumbnailGridIconActivated;
        return h;
    }

    /**
     * Android looks up this public static field by reflection when unparceling. createFromParcel
     * delegates to the private Parcel constructor.
     */
    public static final Parcelable.Creator<AutoParcel_ActionBarIconsThemeConfiguration> CREATOR = new Parcelable.Creator<AutoParcel_ActionBarIconsThemeConfiguration>() {
        @Override
        public AutoParcel_ActionBarIconsThemeConfiguration createFromParcel(Parcel in) {
            return new AutoParcel_ActionBarIconsThemeConfiguration(in);
        }
        @Override
        public AutoParcel_ActionBarIconsThemeConfiguration[] newArray(int size) {
            return new AutoParcel_ActionBarIconsThemeConfiguration[size];
        }
    };

    /**
     * Fetched once when the class loads and reused for every readValue call.
     */
    private static final ClassLoader classLoader;
    static {
        classLoader = AutoParcel_ActionBarIconsThemeConfiguration.class.getClassLoader();
    }

    private AutoParcel_ActionBarIconsThemeConfiguration(Parcel in) {
        // Ten reads here pair with the ten writes in writeToParcel. A field added to only one
        // list, or placed at a different position, shifts every later value into the wrong slot.
        // Each boxed Integer is cast and then unboxed into the int parameter.
        this(
            (Integer) in.readValue(classLoader),
            (Integer) in.readValue(classLoader),
            (Integer) in.readValue(classLoader),
            (Integer) in.readValue(classLoader),
            (Integer) in.readValue(classLoader),
            (Integer) in.readValue(classLoader),
            (Integer) in.readValue(classLoader),
            (Integer) in.readValue(classLoader),
            (Integer) in.readValue(classLoader),
            (Integer) in.readValue(classLoader));
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue boxes each int into an Integer and writes a type tag ahead of it, which
        // readValue uses to rebuild the same type.
        dest.writeValue(this.iconsColor);
        dest.writeValue(this.iconsColorActivated);
        dest.writeValue(this.outlineIcon);
        dest.writeValue(this.searchIcon);
        dest.writeValue(this.thumbnailGridIcon);
        dest.writeValue(this.editAnnotationsIcon);
        dest.writeValue(this.shareIcon);
        dest.writeValue(this.outlineIconActivated);
        dest.writeValue(this.searchIconActivated);
        dest.writeValue(this.thumbnailGridIconActivated);
    }

    @Override
    public int describeContents() {
        // The parcel holds no file descriptors, so no content flags are set.
        return 0;
    }

}
