/*
 * Holds four int values fixed at construction and returns them through final getters, with
 * value-based equals and hashCode, a labelled toString and Parcelable support. CREATOR rebuilds
 * instances through the private Parcel constructor, which reads the slots in the same order
 * writeToParcel emits them. Field, getter, parameter and parcel order all coincide.
 */
package com.pspdfkit.configuration.theming;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Immutable value class behind ThumbnailBarThemeConfiguration, in the shape the auto-parcel processor
 * gives. The parcel format, equals, hashCode and toString all list the fields in the order of its
 * getters.
 */
final class AutoParcel_ThumbnailBarThemeConfiguration extends ThumbnailBarThemeConfiguration {
    /**
     * Passed to readValue so the Parcel can resolve each slot's class.
     */
    private static final ClassLoader classLoader = AutoParcel_ThumbnailBarThemeConfiguration.class.getClassLoader();
    /**
     * Android finds this public static field by name. It unparcels through the private
     * constructor, and newArray returns nulls.
     */
    public static final Parcelable.Creator<AutoParcel_ThumbnailBarThemeConfiguration> CREATOR = new Creator<AutoParcel_ThumbnailBarThemeConfiguration>() {
        public AutoParcel_ThumbnailBarThemeConfiguration createFromParcel(Parcel in) {
            return new AutoParcel_ThumbnailBarThemeConfiguration(in);
        }

        public AutoParcel_ThumbnailBarThemeConfiguration[] newArray(int size) {
            return new AutoParcel_ThumbnailBarThemeConfiguration[size];
        }
    };

    private final int backgroundColor;
    private final int thumbnailWidth;
    private final int thumbnailHeight;
    private final int thumbnailBorderColor;

    /**
     * Values are stored as given with no range checks, so a zero or negative thumbnail width or
     * height is kept as is.
     */
    AutoParcel_ThumbnailBarThemeConfiguration(int backgroundColor, int thumbnailWidth, int thumbnailHeight, int thumbnailBorderColor) {
        this.backgroundColor = backgroundColor;
        this.thumbnailWidth = thumbnailWidth;
        this.thumbnailHeight = thumbnailHeight;
        this.thumbnailBorderColor = thumbnailBorderColor;
    }

    @Override
    public final int getBackgroundColor() {
        return this.backgroundColor;
    }

    @Override
    public final int getThumbnailWidth() {
        return this.thumbnailWidth;
    }

    @Override
    public final int getThumbnailHeight() {
        return this.thumbnailHeight;
    }

    @Override
    public final int getThumbnailBorderColor() {
        return this.thumbnailBorderColor;
    }

    @Override
    public final String toString() {
        // Prints all four values as signed decimal ints under the abstract type's name.
        return "ThumbnailBarThemeConfiguration{" + "backgroundColor=" + this.backgroundColor + ", thumbnailWidth=" + this.thumbnailWidth + ", thumbnailHeight=" + this.thumbnailHeight + ", thumbnailBorderColor=" + this.thumbnailBorderColor + "}";
    }

    @Override
    public final boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // Accepts any ThumbnailBarThemeConfiguration and compares through its getters. A null
        // argument fails instanceof and gives false.
        if (o instanceof ThumbnailBarThemeConfiguration) {
            ThumbnailBarThemeConfiguration that = (ThumbnailBarThemeConfiguration) o;
            return this.backgroundColor == that.getBackgroundColor()
                    && this.thumbnailWidth == that.getThumbnailWidth()
                    && this.thumbnailHeight == that.getThumbnailHeight()
                    && this.thumbnailBorderColor == that.getThumbnailBorderColor();
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Each field is folded in by multiplying by 1000003 and XORing, with silent int
        // wrap-around. With backgroundColor and thumbnailWidth both 0, h is 1000003 after one
        // round and wraps to -721379959 after the second.
        int h = 1;
        h *= 1000003;
        h ^= this.backgroundColor;
        h *= 1000003;
        h ^= this.thumbnailWidth;
        h *= 1000003;
        h ^= this.thumbnailHeight;
        h *= 1000003;
        h ^= this.thumbnailBorderColor;
        return h;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them.
     */
    private AutoParcel_ThumbnailBarThemeConfiguration(Parcel in) {
        // The four slots are unboxed in write order. A non-Integer slot fails the cast, and a null
        // slot fails unboxing.
        this(
                ((Integer) in.readValue(classLoader)).intValue(),
                ((Integer) in.readValue(classLoader)).intValue(),
                ((Integer) in.readValue(classLoader)).intValue(),
                ((Integer) in.readValue(classLoader)).intValue());
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // Boxing lets writeValue tag each int's type so readValue can return an Integer.
        dest.writeValue(Integer.valueOf(this.backgroundColor));
        dest.writeValue(Integer.valueOf(this.thumbnailWidth));
        dest.writeValue(Integer.valueOf(this.thumbnailHeight));
        dest.writeValue(Integer.valueOf(this.thumbnailBorderColor));
    }

    @Override
    public final int describeContents() {
        return 0;
    }
}
