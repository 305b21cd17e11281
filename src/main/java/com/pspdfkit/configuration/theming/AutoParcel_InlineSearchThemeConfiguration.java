/*
 * Holds eight int values that are fixed at construction and read back through final getters. It
 * also gives value-based equals and hashCode, a labelled toString, and Parcelable support. An
 * instance is built directly through the package-private constructor, or by CREATOR from a Parcel.
 * In the Parcel case the private constructor reads the slots back in the order writeToParcel
 * writes them. Here the constructor parameters, fields, getters and parcel slots all share one
 * order, so no reordering happens anywhere.
 */
package com.pspdfkit.configuration.theming;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Immutable value class behind InlineSearchThemeConfiguration, in the shape the auto-parcel processor
 * gives. The parcel format, equals, hashCode and toString all list the fields in the order of its
 * getters.
 */
final class AutoParcel_InlineSearchThemeConfiguration extends InlineSearchThemeConfiguration {
    /**
     * Handed to each readValue call in the Parcel constructor so the Parcel can resolve the class
     * of the stored value; it is looked up once when the class loads.
     */
    private static final ClassLoader classLoader = AutoParcel_InlineSearchThemeConfiguration.class.getClassLoader();
    /**
     * Android's Parcelable machinery finds this public static field by name. createFromParcel
     * delegates to the private Parcel constructor, and newArray only allocates an array of nulls
     * of the requested size.
     */
    public static final Parcelable.Creator<AutoParcel_InlineSearchThemeConfiguration> CREATOR = new Creator<AutoParcel_InlineSearchThemeConfiguration>() {
        public AutoParcel_InlineSearchThemeConfiguration createFromParcel(Parcel in) {
            return new AutoParcel_InlineSearchThemeConfiguration(in);
        }

        public AutoParcel_InlineSearchThemeConfiguration[] newArray(int size) {
            return new AutoParcel_InlineSearchThemeConfiguration[size];
        }
    };

    private final int textColor;
    private final int hintTextColor;
    private final int navigationTextColor;
    private final int prevIconColorTint;
    private final int nextIconColorTint;
    private final int backIconColorTint;
    private final int prevIcon;
    private final int nextIcon;

    /**
     * This parameter order is also the parcel slot order. writeToParcel emits values in this
     * sequence and the Parcel constructor passes them back positionally, so reordering parameters
     * needs matching edits in both places.
     */
    AutoParcel_InlineSearchThemeConfiguration(int textColor, int hintTextColor, int navigationTextColor, int prevIconColorTint, int nextIconColorTint, int backIconColorTint, int prevIcon, int nextIcon) {
        this.textColor = textColor;
        this.hintTextColor = hintTextColor;
        this.navigationTextColor = navigationTextColor;
        this.prevIconColorTint = prevIconColorTint;
        this.nextIconColorTint = nextIconColorTint;
        this.backIconColorTint = backIconColorTint;
        this.prevIcon = prevIcon;
        this.nextIcon = nextIcon;
    }

    @Override
    public final int getTextColor() {
        return this.textColor;
    }

    @Override
    public final int getHintTextColor() {
        return this.hintTextColor;
    }

    @Override
    public final int getNavigationTextColor() {
        return this.navigationTextColor;
    }

    @Override
    public final int getPrevIconColorTint() {
        return this.prevIconColorTint;
    }

    @Override
    public final int getNextIconColorTint() {
        return this.nextIconColorTint;
    }

    @Override
    public final int getBackIconColorTint() {
        return this.backIconColorTint;
    }

    @Override
    public final int getPrevIcon() {
        return this.prevIcon;
    }

    @Override
    public final int getNextIcon() {
        return this.nextIcon;
    }

    @Override
    public final String toString() {
        // Each value prints as a signed decimal int, under the abstract type's name rather than
        // this class's name.
        return "InlineSearchThemeConfiguration{" + "textColor=" + this.textColor + ", hintTextColor=" + this.hintTextColor + ", navigationTextColor=" + this.navigationTextColor + ", prevIconColorTint=" + this.prevIconColorTint + ", nextIconColorTint=" + this.nextIconColorTint + ", backIconColorTint=" + this.backIconColorTint + ", prevIcon=" + this.prevIcon + ", nextIcon=" + this.nextIcon + "}";
    }

    @Override
    public final boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // Any InlineSearchThemeConfiguration qualifies, not just this class, and the other side is
        // read through its getters. A null argument fails the instanceof test and falls through to
        // false.
        if (o instanceof InlineSearchThemeConfiguration) {
            InlineSearchThemeConfiguration that = (InlineSearchThemeConfiguration) o;
            return this.textColor == that.getTextColor()
                    && this.hintTextColor == that.getHintTextColor()
                    && this.navigationTextColor == that.getNavigationTextColor()
                    && this.prevIconColorTint == that.getPrevIconColorTint()
                    && this.nextIconColorTint == that.getNextIconColorTint()
                    && this.backIconColorTint == that.getBackIconColorTint()
                    && this.prevIcon == that.getPrevIcon()
                    && this.nextIcon == that.getNextIcon();
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Starts at 1, then for each field in getter order multiplies by 1000003 and XORs the
        // field in, wrapping on int overflow. With textColor 0 the first round leaves h at
        // 1000003.
        int h = 1;
        h *= 1000003;
        h ^= this.textColor;
        h *= 1000003;
        h ^= this.hintTextColor;
        h *= 1000003;
        h ^= this.navigationTextColor;
        h *= 1000003;
        h ^= this.prevIconColorTint;
        h *= 1000003;
        h ^= this.nextIconColorTint;
        h *= 1000003;
        h ^= this.backIconColorTint;
        h *= 1000003;
        h ^= this.prevIcon;
        h *= 1000003;
        h ^= this.nextIcon;
        return h;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them.
     */
    private AutoParcel_InlineSearchThemeConfiguration(Parcel in) {
        // Each slot is cast to Integer before unboxing. A slot holding another type throws
        // ClassCastException, and a null slot throws NullPointerException.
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
        // writeValue stores a type tag with each boxed int, which is what lets readValue hand back
        // an Integer when reading.
        dest.writeValue(Integer.valueOf(this.textColor));
        dest.writeValue(Integer.valueOf(this.hintTextColor));
        dest.writeValue(Integer.valueOf(this.navigationTextColor));
        dest.writeValue(Integer.valueOf(this.prevIconColorTint));
        dest.writeValue(Integer.valueOf(this.nextIconColorTint));
        dest.writeValue(Integer.valueOf(this.backIconColorTint));
        dest.writeValue(Integer.valueOf(this.prevIcon));
        dest.writeValue(Integer.valueOf(this.nextIcon));
    }

    @Override
    public final int describeContents() {
        // Nothing such as a file descriptor is written, so no content flags are reported.
        return 0;
    }
}
