/*
 * Holds eight int values fixed at construction and returns them through final getters, alongside
 * value-based equals and hashCode, a labelled toString and Parcelable support. Instances are made
 * by the package-private constructor or rebuilt by CREATOR through the private Parcel constructor.
 * Parcel slots follow the constructor parameter order, which swaps two pairs relative to the
 * fields. defaultTextColor comes before listSelector, and bookmarksBarBackgroundColor comes before
 * bookmarksBarIconColor. toString, equals and hashCode use the field order instead.
 */
package com.pspdfkit.configuration.theming;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Immutable value class behind OutlineThemeConfiguration, in the shape the auto-parcel processor
 * gives. The parcel format, equals, hashCode and toString all list the fields in the order of its
 * getters.
 */
final class AutoParcel_OutlineThemeConfiguration extends OutlineThemeConfiguration {
    /**
     * Supplied to readValue for each slot so the Parcel can resolve the stored value's class.
     */
    private static final ClassLoader classLoader = AutoParcel_OutlineThemeConfiguration.class.getClassLoader();
    /**
     * Android finds this public static field by name when unparcelling. createFromParcel calls the
     * private Parcel constructor, and newArray allocates an array of nulls.
     */
    public static final Parcelable.Creator<AutoParcel_OutlineThemeConfiguration> CREATOR = new Creator<AutoParcel_OutlineThemeConfiguration>() {
        public AutoParcel_OutlineThemeConfiguration createFromParcel(Parcel in) {
            return new AutoParcel_OutlineThemeConfiguration(in);
        }

        public AutoParcel_OutlineThemeConfiguration[] newArray(int size) {
            return new AutoParcel_OutlineThemeConfiguration[size];
        }
    };

    private final int backgroundColor;
    private final int listSelector;
    private final int defaultTextColor;
    private final int bookmarksBarIconColor;
    private final int bookmarksBarBackgroundColor;
    private final int bookmarksAddIcon;
    private final int bookmarksEditIcon;
    private final int bookmarksDoneIcon;

    /**
     * Parameters put defaultTextColor before listSelector, and the bar background color before the
     * bar icon color, unlike the field order. The assignments go by name, and the parcel slots
     * follow this parameter order.
     */
    AutoParcel_OutlineThemeConfiguration(int backgroundColor, int defaultTextColor, int listSelector, int bookmarksBarBackgroundColor, int bookmarksBarIconColor, int bookmarksAddIcon, int bookmarksEditIcon, int bookmarksDoneIcon) {
        this.backgroundColor = backgroundColor;
        this.listSelector = listSelector;
        this.defaultTextColor = defaultTextColor;
        this.bookmarksBarIconColor = bookmarksBarIconColor;
        this.bookmarksBarBackgroundColor = bookmarksBarBackgroundColor;
        this.bookmarksAddIcon = bookmarksAddIcon;
        this.bookmarksEditIcon = bookmarksEditIcon;
        this.bookmarksDoneIcon = bookmarksDoneIcon;
    }

    @Override
    public final int getBackgroundColor() {
        return this.backgroundColor;
    }

    @Override
    public final int getListSelector() {
        return this.listSelector;
    }

    @Override
    public final int getDefaultTextColor() {
        return this.defaultTextColor;
    }

    @Override
    public final int getBookmarksBarIconColor() {
        return this.bookmarksBarIconColor;
    }

    @Override
    public final int getBookmarksBarBackgroundColor() {
        return this.bookmarksBarBackgroundColor;
    }

    @Override
    public final int getBookmarksAddIcon() {
        return this.bookmarksAddIcon;
    }

    @Override
    public final int getBookmarksEditIcon() {
        return this.bookmarksEditIcon;
    }

    @Override
    public final int getBookmarksDoneIcon() {
        return this.bookmarksDoneIcon;
    }

    @Override
    public final String toString() {
        // Prints fields in declaration order as signed decimal ints, under the abstract type's
        // name.
        return "OutlineThemeConfiguration{" + "backgroundColor=" + this.backgroundColor + ", listSelector=" + this.listSelector + ", defaultTextColor=" + this.defaultTextColor + ", bookmarksBarIconColor=" + this.bookmarksBarIconColor + ", bookmarksBarBackgroundColor=" + this.bookmarksBarBackgroundColor + ", bookmarksAddIcon=" + this.bookmarksAddIcon + ", bookmarksEditIcon=" + this.bookmarksEditIcon + ", bookmarksDoneIcon=" + this.bookmarksDoneIcon + "}";
    }

    @Override
    public final boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // Accepts any OutlineThemeConfiguration and compares through its getters. A null argument
        // fails instanceof and returns false.
        if (o instanceof OutlineThemeConfiguration) {
            OutlineThemeConfiguration that = (OutlineThemeConfiguration) o;
            return this.backgroundColor == that.getBackgroundColor()
                    && this.listSelector == that.getListSelector()
                    && this.defaultTextColor == that.getDefaultTextColor()
                    && this.bookmarksBarIconColor == that.getBookmarksBarIconColor()
                    && this.bookmarksBarBackgroundColor == that.getBookmarksBarBackgroundColor()
                    && this.bookmarksAddIcon == that.getBookmarksAddIcon()
                    && this.bookmarksEditIcon == that.getBookmarksEditIcon()
                    && this.bookmarksDoneIcon == that.getBookmarksDoneIcon();
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // From a start of 1, each field in declaration order is folded in by multiplying by
        // 1000003 and XORing, with silent int wrap-around. A backgroundColor of 0 leaves h at
        // 1000003 after the first round.
        int h = 1;
        h *= 1000003;
        h ^= this.backgroundColor;
        h *= 1000003;
        h ^= this.listSelector;
        h *= 1000003;
        h ^= this.defaultTextColor;
        h *= 1000003;
        h ^= this.bookmarksBarIconColor;
        h *= 1000003;
        h ^= this.bookmarksBarBackgroundColor;
        h *= 1000003;
        h ^= this.bookmarksAddIcon;
        h *= 1000003;
        h ^= this.bookmarksEditIcon;
        h *= 1000003;
        h ^= this.bookmarksDoneIcon;
        return h;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them.
     */
    private AutoParcel_OutlineThemeConfiguration(Parcel in) {
        // The second slot is defaultTextColor and the third is listSelector. The fourth is the bar
        // background color and the fifth the bar icon color, exactly as writeToParcel emits them.
        // A slot that is not an Integer fails the cast.
        this(
                ((Integer) in.readValue(classLoader)).intValue(),
                ((Integer) in.readValue(classLoader)).intValue(),
                ((Integer) in.readValue(classLoader)).intValue(),
                ((Integer) in.readValue(classLoader)).intValue(),
                ((Integer) in.readValue(classLoader)).intValue(),
                ((Integer) in.readValue(classLoader)).intValue(),
                ((Integer) in.readValue(classLoader)).intValue(),
                ((Integer) in.readValue(classLoader)).intValue());
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(Integer.valueOf(this.backgroundColor));
        // From here the order follows the constructor parameters: defaultTextColor then
        // listSelector, then the bar background then icon color. Each pair is reversed from the
        // field order, and both pairs must stay in step with the Parcel constructor.
        dest.writeValue(Integer.valueOf(this.defaultTextColor));
        dest.writeValue(Integer.valueOf(this.listSelector));
        dest.writeValue(Integer.valueOf(this.bookmarksBarBackgroundColor));
        dest.writeValue(Integer.valueOf(this.bookmarksBarIconColor));
        dest.writeValue(Integer.valueOf(this.bookmarksAddIcon));
        dest.writeValue(Integer.valueOf(this.bookmarksEditIcon));
        dest.writeValue(Integer.valueOf(this.bookmarksDoneIcon));
    }

    @Override
    public final int describeContents() {
        return 0;
    }
}
