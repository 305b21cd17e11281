/*
 * Holds five int values fixed at construction and returns them through final getters, with
 * value-based equals and hashCode, a labelled toString and Parcelable support. CREATOR rebuilds
 * instances through the private Parcel constructor, which reads the slots in the order
 * writeToParcel writes them.
 */
package com.pspdfkit.configuration.theming;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Immutable value class behind PasswordViewThemeConfiguration, in the shape the auto-parcel processor
 * gives. The parcel format, equals, hashCode and toString all list the fields in the order of its
 * getters.
 */
final class AutoParcel_PasswordViewThemeConfiguration extends PasswordViewThemeConfiguration {
    /**
     * Given to readValue for every slot so the Parcel can resolve stored value classes.
     */
    private static final ClassLoader classLoader = AutoParcel_PasswordViewThemeConfiguration.class.getClassLoader();
    /**
     * Looked up by name by Android's Parcelable machinery. It delegates to the Parcel constructor,
     * and newArray returns nulls.
     */
    public static final Parcelable.Creator<AutoParcel_PasswordViewThemeConfiguration> CREATOR = new Creator<AutoParcel_PasswordViewThemeConfiguration>() {
        public AutoParcel_PasswordViewThemeConfiguration createFromParcel(Parcel in) {
            return new AutoParcel_PasswordViewThemeConfiguration(in);
        }

        public AutoParcel_PasswordViewThemeConfiguration[] newArray(int size) {
            return new AutoParcel_PasswordViewThemeConfiguration[size];
        }
    };

    private final int color;
    private final int hintColor;
    private final int errorColor;
    private final int floatingHintColor;
    private final int iconResourceId;

    /**
     * Parameter, field, getter and parcel order all agree here, so the five values round-trip
     * positionally.
     */
    AutoParcel_PasswordViewThemeConfiguration(int color, int hintColor, int errorColor, int floatingHintColor, int iconResourceId) {
        this.color = color;
        this.hintColor = hintColor;
        this.errorColor = errorColor;
        this.floatingHintColor = floatingHintColor;
        this.iconResourceId = iconResourceId;
    }

    @Override
    public final int getColor() {
        return this.color;
    }

    @Override
    public final int getHintColor() {
        return this.hintColor;
    }

    @Override
    public final int getErrorColor() {
        return this.errorColor;
    }

    @Override
    public final int getFloatingHintColor() {
        return this.floatingHintColor;
    }

    @Override
    public final int getIconResourceId() {
        return this.iconResourceId;
    }

    @Override
    public final String toString() {
        // Prints every value as a signed decimal int, labelled with the abstract type's name.
        return "PasswordViewThemeConfiguration{" + "color=" + this.color + ", hintColor=" + this.hintColor + ", errorColor=" + this.errorColor + ", floatingHintColor=" + this.floatingHintColor + ", iconResourceId=" + this.iconResourceId + "}";
    }

    @Override
    public final boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // Any PasswordViewThemeConfiguration qualifies, and its values are taken from its getters.
        // A null argument fails instanceof and gives false.
        if (o instanceof PasswordViewThemeConfiguration) {
            PasswordViewThemeConfiguration that = (PasswordViewThemeConfiguration) o;
            return this.color == that.getColor()
                    && this.hintColor == that.getHintColor()
                    && this.errorColor == that.getErrorColor()
                    && this.floatingHintColor == that.getFloatingHintColor()
                    && this.iconResourceId == that.getIconResourceId();
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Starting at 1, each of the five fields is mixed in by multiplying by 1000003 and then
        // XORing, with int overflow wrapping. A color of 0 leaves h at 1000003 after the first
        // round.
        int h = 1;
        h *= 1000003;
        h ^= this.color;
        h *= 1000003;
        h ^= this.hintColor;
        h *= 1000003;
        h ^= this.errorColor;
        h *= 1000003;
        h ^= this.floatingHintColor;
        h *= 1000003;
        h ^= this.iconResourceId;
        return h;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them.
     */
    private AutoParcel_PasswordViewThemeConfiguration(Parcel in) {
        // Five values are cast to Integer and unboxed in write order. A non-Integer slot throws
        // ClassCastException and a null slot throws NullPointerException.
        this(
                ((Integer) in.readValue(classLoader)).intValue(),
                ((Integer) in.readValue(classLoader)).intValue(),
                ((Integer) in.readValue(classLoader)).intValue(),
                ((Integer) in.readValue(classLoader)).intValue(),
                ((Integer) in.readValue(classLoader)).intValue());
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // Each int is boxed so writeValue can tag its type for readValue.
        dest.writeValue(Integer.valueOf(this.color));
        dest.writeValue(Integer.valueOf(this.hintColor));
        dest.writeValue(Integer.valueOf(this.errorColor));
        dest.writeValue(Integer.valueOf(this.floatingHintColor));
        dest.writeValue(Integer.valueOf(this.iconResourceId));
    }

    @Override
    public final int describeContents() {
        return 0;
    }
}
