/*
 * Immutable value holder for four link-annotation color ints that implements the abstract
 * AnnotationRenderConfiguration with getters, value equality, hashing and Android Parcel support.
 * The package-private constructor stores the colors and the getters return them unchanged.
 * writeToParcel emits the four values in field order, and CREATOR rebuilds an instance through the
 * private Parcel constructor, which reads them back in that same order, so the two lists must stay
 * aligned.
 */
package com.pspdfkit.configuration.rendering;

import android.os.Parcel;
import android.os.Parcelable;

final class AutoParcel_AnnotationRenderConfiguration extends AnnotationRenderConfiguration {

    private final int linkAnnotationBackgroundColor;
    private final int linkAnnotationBorderColor;
    private final int linkAnnotationHighlightBackgroundColor;
    private final int linkAnnotationHighlightBorderColor;

    AutoParcel_AnnotationRenderConfiguration(
            int linkAnnotationBackgroundColor,
            int linkAnnotationBorderColor,
            int linkAnnotationHighlightBackgroundColor,
            int linkAnnotationHighlightBorderColor) {
        this.linkAnnotationBackgroundColor = linkAnnotationBackgroundColor;
        this.linkAnnotationBorderColor = linkAnnotationBorderColor;
        this.linkAnnotationHighlightBackgroundColor = linkAnnotationHighlightBackgroundColor;
        this.linkAnnotationHighlightBorderColor = linkAnnotationHighlightBorderColor;
    }

    @Override
    public int getLinkAnnotationBackgroundColor() {
        return linkAnnotationBackgroundColor;
    }

    @Override
    public int getLinkAnnotationBorderColor() {
        return linkAnnotationBorderColor;
    }

    @Override
    public int getLinkAnnotationHighlightBackgroundColor() {
        return linkAnnotationHighlightBackgroundColor;
    }

    @Override
    public int getLinkAnnotationHighlightBorderColor() {
        return linkAnnotationHighlightBorderColor;
    }

    @Override
    public String toString() {
        return "AnnotationRenderConfiguration{" +
                "linkAnnotationBackgroundColor=" + linkAnnotationBackgroundColor +
                ", " + "linkAnnotationBorderColor=" + linkAnnotationBorderColor +
                ", " + "linkAnnotationHighlightBackgroundColor=" + linkAnnotationHighlightBackgroundColor +
                ", " + "linkAnnotationHighlightBorderColor=" + linkAnnotationHighlightBorderColor +
                "}";
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // Accepts any AnnotationRenderConfiguration, not only this class, and reads the other side
        // through its getters, so a different implementation holding the same four colors compares
        // equal.
        if (o instanceof AnnotationRenderConfiguration) {
            AnnotationRenderConfiguration that = (AnnotationRenderConfiguration) o;
            return (this.linkAnnotationBackgroundColor == that.getLinkAnnotationBackgroundColor())
                    && (this.linkAnnotationBorderColor == that.getLinkAnnotationBorderColor())
                    && (this.linkAnnotationHighlightBackgroundColor == that.getLinkAnnotationHighlightBackgroundColor())
                    && (this.linkAnnotationHighlightBorderColor == that.getLinkAnnotationHighlightBorderColor());
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Starts at 1 and, for each field, multiplies by 1000003 and then XORs the field in, with
        // int overflow simply wrapping. For example, with a background color of 2 the first step
        // gives 1 * 1000003 = 1000003, and 1000003 ^ 2 = 1000001. Because field order matters,
        // swapping two colors usually changes the hash.
        int h = 1;
        h *= 1000003;
        h ^= this.linkAnnotationBackgroundColor;
        h *= 1000003;
        h ^= this.linkAnnotationBorderColor;
        h *= 1000003;
        h ^= this.linkAnnotationHighlightBackgroundColor;
        h *= 1000003;
        h ^= this.linkAnnotationHighlightBorderColor;
        return h;
    }

    /**
     * Android finds this public static field by reflection when unparceling. newArray only
     * allocates an array of nulls.
     */
    public static final Parcelable.Creator<AutoParcel_AnnotationRenderConfiguration> CREATOR = new Parcelable.Creator<AutoParcel_AnnotationRenderConfiguration>() {
        @Override
        public AutoParcel_AnnotationRenderConfiguration createFromParcel(Parcel in) {
            return new AutoParcel_AnnotationRenderConfiguration(in);
        }
        @Override
        public AutoParcel_AnnotationRenderConfiguration[] newArray(int size) {
            return new AutoParcel_AnnotationRenderConfiguration[size];
        }
    };

    /**
     * Looked up once per class load and then passed to every readValue call.
     */
    private static final ClassLoader classLoader;
    static {
        classLoader = AutoParcel_AnnotationRenderConfiguration.class.getClassLoader();
    }

    private AutoParcel_AnnotationRenderConfiguration(Parcel in) {
        // Each readValue returns the boxed Integer that writeValue produced, and the cast restores
        // its type before it is unboxed into the int parameter. Reads must follow the write order
        // exactly, or colors land in the wrong fields.
        this(
            (Integer) in.readValue(classLoader),
            (Integer) in.readValue(classLoader),
            (Integer) in.readValue(classLoader),
            (Integer) in.readValue(classLoader));
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue boxes each int and stores a type tag with it, which is what lets readValue
        // hand back an Integer.
        dest.writeValue(this.linkAnnotationBackgroundColor);
        dest.writeValue(this.linkAnnotationBorderColor);
        dest.writeValue(this.linkAnnotationHighlightBackgroundColor);
        dest.writeValue(this.linkAnnotationHighlightBorderColor);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

}
