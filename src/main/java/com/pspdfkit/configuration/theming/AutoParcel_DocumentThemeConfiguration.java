/*
 * Immutable value holder for document theming, holding a background color plus search-result
 * highlight settings: colors, border width, three paddings, a corner-radius-to-height ratio, and a
 * minimum and maximum corner radius. It implements DocumentThemeConfiguration with getters, value
 * equality, hashing and Parcel support. The single float travels through the Parcel as a boxed
 * Float in the eighth position, between int values, so reads and writes must keep the same order
 * and matching casts.
 */
package com.pspdfkit.configuration.theming;

import android.os.Parcel;
import android.os.Parcelable;

final class AutoParcel_DocumentThemeConfiguration extends DocumentThemeConfiguration {

    private final int backgroundColor;
    private final int searchResultBackgroundColor;
    private final int searchResultBorderColor;
    private final int searchResultBorderWidth;
    private final int searchResultPadding;
    private final int searchResultAnnotationPadding;
    private final int searchResultAnimationPadding;
    /**
     * The only non-int field. equals and hashCode handle it by its bit pattern rather than by a
     * plain numeric comparison.
     */
    private final float searchResultCornerRadiusToHeightRatio;
    private final int searchResultMinCornerRadius;
    private final int searchResultMaxCornerRadius;

    /**
     * Every value except the eighth is an int, so positional mix-ups among the nine ints compile
     * without complaint.
     */
    AutoParcel_DocumentThemeConfiguration(
            int backgroundColor,
            int searchResultBackgroundColor,
            int searchResultBorderColor,
            int searchResultBorderWidth,
            int searchResultPadding,
            int searchResultAnnotationPadding,
            int searchResultAnimationPadding,
            float searchResultCornerRadiusToHeightRatio,
            int searchResultMinCornerRadius,
            int searchResultMaxCornerRadius) {
        this.backgroundColor = backgroundColor;
        this.searchResultBackgroundColor = searchResultBackgroundColor;
        this.searchResultBorderColor = searchResultBorderColor;
        this.searchResultBorderWidth = searchResultBorderWidth;
        this.searchResultPadding = searchResultPadding;
        this.searchResultAnnotationPadding = searchResultAnnotationPadding;
        this.searchResultAnimationPadding = searchResultAnimationPadding;
        this.searchResultCornerRadiusToHeightRatio = searchResultCornerRadiusToHeightRatio;
        this.searchResultMinCornerRadius = searchResultMinCornerRadius;
        this.searchResultMaxCornerRadius = searchResultMaxCornerRadius;
    }

    @Override
    public int getBackgroundColor() {
        return backgroundColor;
    }

    @Override
    public int getSearchResultBackgroundColor() {
        return searchResultBackgroundColor;
    }

    @Override
    public int getSearchResultBorderColor() {
        return searchResultBorderColor;
    }

    @Override
    public int getSearchResultBorderWidth() {
        return searchResultBorderWidth;
    }

    @Override
    public int getSearchResultPadding() {
        return searchResultPadding;
    }

    @Override
    public int getSearchResultAnnotationPadding() {
        return searchResultAnnotationPadding;
    }

    @Override
    public int getSearchResultAnimationPadding() {
        return searchResultAnimationPadding;
    }

    @Override
    public float getSearchResultCornerRadiusToHeightRatio() {
        return searchResultCornerRadiusToHeightRatio;
    }

    @Override
    public int getSearchResultMinCornerRadius() {
        return searchResultMinCornerRadius;
    }

    @Override
    public int getSearchResultMaxCornerRadius() {
        return searchResultMaxCornerRadius;
    }

    @Override
    public String toString() {
        return "DocumentThemeConfiguration{"
                + "backgroundColor=" + backgroundColor
                + ", " + "searchResultBackgroundColor=" + searchResultBackgroundColor
                + ", " + "searchResultBorderColor=" + searchResultBorderColor
                + ", " + "searchResultBorderWidth=" + searchResultBorderWidth
                + ", " + "searchResultPadding=" + searchResultPadding
                + ", " + "searchResultAnnotationPadding=" + searchResultAnnotationPadding
                + ", " + "searchResultAnimationPadding=" + searchResultAnimationPadding
                + ", " + "searchResultCornerRadiusToHeightRatio=" + searchResultCornerRadiusToHeightRatio
                + ", " + "searchResultMinCornerRadius=" + searchResultMinCornerRadius
                + ", " + "searchResultMaxCornerRadius=" + searchResultMaxCornerRadius
                + "}";
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // Accepts any DocumentThemeConfiguration and reads the other object only through its
        // getters, so equality does not depend on the concrete class.
        if (o instanceof DocumentThemeConfiguration) {
            DocumentThemeConfiguration that = (DocumentThemeConfiguration) o;
            // The float ratio is compared with Float.floatToIntBits instead of ==, so two NaN
            // ratios count as equal while 0.0f and -0.0f do not. This keeps equals consistent with
            // hashCode, which hashes the same bits.
            return (this.backgroundColor == that.getBackgroundColor())
                    && (this.searchResultBackgroundColor == that.getSearchResultBackgroundColor())
                    && (this.searchResultBorderColor == that.getSearchResultBorderColor())
                    && (this.searchResultBorderWidth == that.getSearchResultBorderWidth())
                    && (this.searchResultPadding == that.getSearchResultPadding())
                    && (this.searchResultAnnotationPadding == that.getSearchResultAnnotationPadding())
                    && (this.searchResultAnimationPadding == that.getSearchResultAnimationPadding())
                    && Float.floatToIntBits(this.searchResultCornerRadiusToHeightRatio) == Float.floatToIntBits(that.getSearchResultCornerRadiusToHeightRatio())
                    && (this.searchResultMinCornerRadius == that.getSearchResultMinCornerRadius())
                    && (this.searchResultMaxCornerRadius == that.getSearchResultMaxCornerRadius());
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Starts at 1, then for each field multiplies by 1000003 and XORs the value in, in
        // declaration order, with int overflow wrapping. For example, a background color of 2
        // makes the first step 1000003 ^ 2 = 1000001.
        int h = 1;
        h *= 1000003;
        h ^= this.backgroundColor;
        h *= 1000003;
        h ^= this.searchResultBackgroundColor;
        h *= 1000003;
        h ^= this.searchResultBorderColor;
        h *= 1000003;
        h ^= this.searchResultBorderWidth;
        h *= 1000003;
        h ^= this.searchResultPadding;
        h *= 1000003;
        h ^= this.searchResultAnnotationPadding;
        h *= 1000003;
        h ^= this.searchResultAnimationPadding;
        h *= 1000003;
        // The float enters the hash as its IEEE 754 bit pattern; for instance, 1.0f contributes
        // 0x3F800000, which is 1065353216.
        h ^= Float.floatToIntBits(this.searchResultCornerRadiusToHeightRatio);
        h *= 1000003;
        h ^= this.searchResultMinCornerRadius;
        h *= 1000003;
        h ^= this.searchResultMaxCornerRadius;
        return h;
    }

    /**
     * Android finds this public static field by reflection when unparceling. newArray only
     * allocates an array of nulls.
     */
    public static final Parcelable.Creator<AutoParcel_DocumentThemeConfiguration> CREATOR = new Parcelable.Creator<AutoParcel_DocumentThemeConfiguration>() {
        @Override
        public AutoParcel_DocumentThemeConfiguration createFromParcel(Parcel in) {
            return new AutoParcel_DocumentThemeConfiguration(in);
        }
        @Override
        public AutoParcel_DocumentThemeConfiguration[] newArray(int size) {
            return new AutoParcel_DocumentThemeConfiguration[size];
        }
    };

    /**
     * Resolved once in the static initializer and shared by every readValue call in the Parcel
     * constructor.
     */
    private static final ClassLoader classLoader;
    static {
        classLoader = AutoParcel_DocumentThemeConfiguration.class.getClassLoader();
    }

    private AutoParcel_DocumentThemeConfiguration(Parcel in) {
        // Reads must mirror writeToParcel position by position. The eighth value is cast to Float,
        // and casting it to Integer, or moving it, would throw ClassCastException or misassign
        // values. Each cast result is unboxed into the primitive constructor parameter.
        this(
            (Integer) in.readValue(classLoader),
            (Integer) in.readValue(classLoader),
            (Integer) in.readValue(classLoader),
            (Integer) in.readValue(classLoader),
            (Integer) in.readValue(classLoader),
            (Integer) in.readValue(classLoader),
            (Integer) in.readValue(classLoader),
            (Float) in.readValue(classLoader),
            (Integer) in.readValue(classLoader),
            (Integer) in.readValue(classLoader));
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue boxes each int as an Integer and writes a type tag with it, so readValue can
        // return the matching boxed type.
        dest.writeValue(this.backgroundColor);
        dest.writeValue(this.searchResultBackgroundColor);
        dest.writeValue(this.searchResultBorderColor);
        dest.writeValue(this.searchResultBorderWidth);
        dest.writeValue(this.searchResultPadding);
        dest.writeValue(this.searchResultAnnotationPadding);
        dest.writeValue(this.searchResultAnimationPadding);
        // The float is boxed as a Float and tagged as one, which is why the reader must cast this
        // position to Float.
        dest.writeValue(this.searchResultCornerRadiusToHeightRatio);
        dest.writeValue(this.searchResultMinCornerRadius);
        dest.writeValue(this.searchResultMaxCornerRadius);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

}
