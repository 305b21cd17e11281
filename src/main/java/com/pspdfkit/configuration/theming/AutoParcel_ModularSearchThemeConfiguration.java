/*
 * Holds twelve int values fixed at construction, exposed through final getters, with value-based
 * equals and hashCode, a labelled toString and Parcelable support. Instances come from the
 * package-private constructor or from CREATOR, which rebuilds them through the private Parcel
 * constructor. The parcel layout follows the constructor's parameter order, which puts
 * highlightTextColor before highlightBackgroundColor. The fields, getters, toString, equals and
 * hashCode put those two the other way round. writeToParcel and the Parcel constructor must keep
 * the parameter order, or the two colors trade places after a round trip.
 */
package com.pspdfkit.configuration.theming;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Immutable value class behind ModularSearchThemeConfiguration, in the shape the auto-parcel processor
 * gives. The parcel format, equals, hashCode and toString all list the fields in the order of its
 * getters.
 */
final class AutoParcel_ModularSearchThemeConfiguration extends ModularSearchThemeConfiguration {
    /**
     * Passed to readValue for every slot so the Parcel can resolve each stored value's class; it
     * is initialised once per class.
     */
    private static final ClassLoader classLoader = AutoParcel_ModularSearchThemeConfiguration.class.getClassLoader();
    /**
     * Android looks this public static field up by name to recreate instances. createFromParcel
     * defers to the private Parcel constructor, and newArray returns an array of nulls of the
     * given size.
     */
    public static final Parcelable.Creator<AutoParcel_ModularSearchThemeConfiguration> CREATOR = new Creator<AutoParcel_ModularSearchThemeConfiguration>() {
        public AutoParcel_ModularSearchThemeConfiguration createFromParcel(Parcel in) {
            return new AutoParcel_ModularSearchThemeConfiguration(in);
        }

        public AutoParcel_ModularSearchThemeConfiguration[] newArray(int size) {
            return new AutoParcel_ModularSearchThemeConfiguration[size];
        }
    };

    private final int backgroundColor;
    private final int inputFieldTextColor;
    private final int inputFieldHintColor;
    private final int inputFieldBackgroundColor;
    private final int separatorColor;
    private final int listItemBackgroundColor;
    private final int listItemTitleColor;
    private final int listItemSubtitleColor;
    private final int listSelector;
    private final int highlightBackgroundColor;
    private final int highlightTextColor;
    private final int highlightBorderColor;

    /**
     * The tenth and eleventh parameters are highlightTextColor and then highlightBackgroundColor,
     * the reverse of the field order. The assignments below go by name, so each value still
     * reaches its own field. The parcel uses this parameter order, not the field order.
     */
    AutoParcel_ModularSearchThemeConfiguration(int backgroundColor, int inputFieldTextColor, int inputFieldHintColor, int inputFieldBackgroundColor, int separatorColor, int listItemBackgroundColor, int listItemTitleColor, int listItemSubtitleColor, int listSelector, int highlightTextColor, int highlightBackgroundColor, int highlightBorderColor) {
        this.backgroundColor = backgroundColor;
        this.inputFieldTextColor = inputFieldTextColor;
        this.inputFieldHintColor = inputFieldHintColor;
        this.inputFieldBackgroundColor = inputFieldBackgroundColor;
        this.separatorColor = separatorColor;
        this.listItemBackgroundColor = listItemBackgroundColor;
        this.listItemTitleColor = listItemTitleColor;
        this.listItemSubtitleColor = listItemSubtitleColor;
        this.listSelector = listSelector;
        this.highlightBackgroundColor = highlightBackgroundColor;
        this.highlightTextColor = highlightTextColor;
        this.highlightBorderColor = highlightBorderColor;
    }

    @Override
    public final int getBackgroundColor() {
        return this.backgroundColor;
    }

    @Override
    public final int getInputFieldTextColor() {
        return this.inputFieldTextColor;
    }

    @Override
    public final int getInputFieldHintColor() {
        return this.inputFieldHintColor;
    }

    @Override
    public final int getInputFieldBackgroundColor() {
        return this.inputFieldBackgroundColor;
    }

    @Override
    public final int getSeparatorColor() {
        return this.separatorColor;
    }

    @Override
    public final int getListItemBackgroundColor() {
        return this.listItemBackgroundColor;
    }

    @Override
    public final int getListItemTitleColor() {
        return this.listItemTitleColor;
    }

    @Override
    public final int getListItemSubtitleColor() {
        return this.listItemSubtitleColor;
    }

    @Override
    public final int getListSelector() {
        return this.listSelector;
    }

    @Override
    public final int getHighlightBackgroundColor() {
        return this.highlightBackgroundColor;
    }

    @Override
    public final int getHighlightTextColor() {
        return this.highlightTextColor;
    }

    @Override
    public final int getHighlightBorderColor() {
        return this.highlightBorderColor;
    }

    @Override
    public final String toString() {
        // Fields print in declaration order, so highlightBackgroundColor appears before
        // highlightTextColor even though the parcel holds them the other way round.
        return "ModularSearchThemeConfiguration{" + "backgroundColor=" + this.backgroundColor + ", inputFieldTextColor=" + this.inputFieldTextColor + ", inputFieldHintColor=" + this.inputFieldHintColor + ", inputFieldBackgroundColor=" + this.inputFieldBackgroundColor + ", separatorColor=" + this.separatorColor + ", listItemBackgroundColor=" + this.listItemBackgroundColor + ", listItemTitleColor=" + this.listItemTitleColor + ", listItemSubtitleColor=" + this.listItemSubtitleColor + ", listSelector=" + this.listSelector + ", highlightBackgroundColor=" + this.highlightBackgroundColor + ", highlightTextColor=" + this.highlightTextColor + ", highlightBorderColor=" + this.highlightBorderColor + "}";
    }

    @Override
    public final boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // Any ModularSearchThemeConfiguration is accepted, and its values are read through the
        // getters rather than fields. A null argument fails instanceof and yields false.
        if (o instanceof ModularSearchThemeConfiguration) {
            ModularSearchThemeConfiguration that = (ModularSearchThemeConfiguration) o;
            return this.backgroundColor == that.getBackgroundColor()
                    && this.inputFieldTextColor == that.getInputFieldTextColor()
                    && this.inputFieldHintColor == that.getInputFieldHintColor()
                    && this.inputFieldBackgroundColor == that.getInputFieldBackgroundColor()
                    && this.separatorColor == that.getSeparatorColor()
                    && this.listItemBackgroundColor == that.getListItemBackgroundColor()
                    && this.listItemTitleColor == that.getListItemTitleColor()
                    && this.listItemSubtitleColor == that.getListItemSubtitleColor()
                    && this.listSelector == that.getListSelector()
                    && this.highlightBackgroundColor == that.getHighlightBackgroundColor()
                    && this.highlightTextColor == that.getHighlightTextColor()
                    && this.highlightBorderColor == that.getHighlightBorderColor();
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Twelve rounds of multiply-by-1000003-then-XOR run in field order, starting from 1, and
        // int overflow wraps silently. A backgroundColor of 0 leaves h at 1000003 after the first
        // round. Equal instances pass through identical rounds, so they hash alike.
        int h = 1;
        h *= 1000003;
        h ^= this.backgroundColor;
        h *= 1000003;
        h ^= this.inputFieldTextColor;
        h *= 1000003;
        h ^= this.inputFieldHintColor;
        h *= 1000003;
        h ^= this.inputFieldBackgroundColor;
        h *= 1000003;
        h ^= this.separatorColor;
        h *= 1000003;
        h ^= this.listItemBackgroundColor;
        h *= 1000003;
        h ^= this.listItemTitleColor;
        h *= 1000003;
        h ^= this.listItemSubtitleColor;
        h *= 1000003;
        h ^= this.listSelector;
        h *= 1000003;
        h ^= this.highlightBackgroundColor;
        h *= 1000003;
        h ^= this.highlightTextColor;
        h *= 1000003;
        h ^= this.highlightBorderColor;
        return h;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them.
     */
    private AutoParcel_ModularSearchThemeConfiguration(Parcel in) {
        // Values are read positionally: the tenth goes to the highlightTextColor parameter and the
        // eleventh to highlightBackgroundColor, matching writeToParcel. Any slot that is not an
        // Integer fails the cast.
        this(
                ((Integer) in.readValue(classLoader)).intValue(),
                ((Integer) in.readValue(classLoader)).intValue(),
                ((Integer) in.readValue(classLoader)).intValue(),
                ((Integer) in.readValue(classLoader)).intValue(),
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
        // Writes twelve tagged Integers in constructor-parameter order rather than field order.
        dest.writeValue(Integer.valueOf(this.backgroundColor));
        dest.writeValue(Integer.valueOf(this.inputFieldTextColor));
        dest.writeValue(Integer.valueOf(this.inputFieldHintColor));
        dest.writeValue(Integer.valueOf(this.inputFieldBackgroundColor));
        dest.writeValue(Integer.valueOf(this.separatorColor));
        dest.writeValue(Integer.valueOf(this.listItemBackgroundColor));
        dest.writeValue(Integer.valueOf(this.listItemTitleColor));
        dest.writeValue(Integer.valueOf(this.listItemSubtitleColor));
        dest.writeValue(Integer.valueOf(this.listSelector));
        // Text color goes out before background color so the Parcel constructor, which passes
        // values positionally, hands each one to the matching parameter. Swapping only these two
        // lines would exchange the two colors after a round trip.
        dest.writeValue(Integer.valueOf(this.highlightTextColor));
        dest.writeValue(Integer.valueOf(this.highlightBackgroundColor));
        dest.writeValue(Integer.valueOf(this.highlightBorderColor));
    }

    @Override
    public final int describeContents() {
        // No file descriptors or other special objects are written, so no content flags are
        // reported.
        return 0;
    }
}
