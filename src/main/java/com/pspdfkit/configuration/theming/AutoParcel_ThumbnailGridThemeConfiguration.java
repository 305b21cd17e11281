/*
 * Holds three int theme values for a thumbnail grid as an immutable value object and moves them
 * through an Android Parcel. writeToParcel boxes each field and writes it in a fixed order, and
 * CREATOR rebuilds an instance through the private Parcel constructor, which reads the values back
 * in that same order. equals and hashCode compare by field values, so separately built instances
 * with the same numbers are interchangeable.
 */
package com.pspdfkit.configuration.theming;

import android.os.Parcel;
import android.os.Parcelable;

final class AutoParcel_ThumbnailGridThemeConfiguration extends ThumbnailGridThemeConfiguration {
    /**
     * Passed to every Parcel.readValue call when the private constructor restores the three boxed
     * fields.
     */
    private static final ClassLoader classLoader = AutoParcel_ThumbnailGridThemeConfiguration.class.getClassLoader();
    /**
     * Lets Android recreate instances from a Parcel; createFromParcel delegates to the private
     * Parcel constructor.
     */
    public static final Parcelable.Creator<AutoParcel_ThumbnailGridThemeConfiguration> CREATOR = new Creator<AutoParcel_ThumbnailGridThemeConfiguration>() {
        public AutoParcel_ThumbnailGridThemeConfiguration createFromParcel(Parcel in) {
            return new AutoParcel_ThumbnailGridThemeConfiguration(in);
        }

        public AutoParcel_ThumbnailGridThemeConfiguration[] newArray(int size) {
            return new AutoParcel_ThumbnailGridThemeConfiguration[size];
        }
    };

    private final int backgroundColor;
    private final int itemLabelTextStyle;
    private final int itemLabelBackground;

    AutoParcel_ThumbnailGridThemeConfiguration(int backgroundColor, int itemLabelTextStyle, int itemLabelBackground) {
        this.backgroundColor = backgroundColor;
        this.itemLabelTextStyle = itemLabelTextStyle;
        this.itemLabelBackground = itemLabelBackground;
    }

    @Override
    public final int getBackgroundColor() {
        return this.backgroundColor;
    }

    @Override
    public final int getItemLabelTextStyle() {
        return this.itemLabelTextStyle;
    }

    @Override
    public final int getItemLabelBackground() {
        return this.itemLabelBackground;
    }

    @Override
    public final String toString() {
        return "ThumbnailGridThemeConfiguration{backgroundColor=" + this.backgroundColor + ", itemLabelTextStyle=" + this.itemLabelTextStyle + ", itemLabelBackground=" + this.itemLabelBackground + "}";
    }

    @Override
    public final boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // Accepts any ThumbnailGridThemeConfiguration, not only this class, and compares through
        // its getters.
        if (o instanceof ThumbnailGridThemeConfiguration) {
            ThumbnailGridThemeConfiguration autoValue = (ThumbnailGridThemeConfiguration) o;
            return this.backgroundColor == autoValue.getBackgroundColor() && this.itemLabelTextStyle == autoValue.getItemLabelTextStyle() && this.itemLabelBackground == autoValue.getItemLabelBackground();
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Folds the three fields in declaration order, multiplying by 1000003 between steps, so
        // the same fields that equals compares decide the hash; int overflow simply wraps.
        return ((((this.backgroundColor ^ 1000003) * 1000003) ^ this.itemLabelTextStyle) * 1000003) ^ this.itemLabelBackground;
    }

    private AutoParcel_ThumbnailGridThemeConfiguration(Parcel in) {
        // Reads must stay in the order writeToParcel writes them: background color, label text
        // style, then label background; swapping them would silently mix up values.
        this(
                ((Integer) in.readValue(classLoader)).intValue(),
                ((Integer) in.readValue(classLoader)).intValue(),
                ((Integer) in.readValue(classLoader)).intValue());
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(Integer.valueOf(this.backgroundColor));
        dest.writeValue(Integer.valueOf(this.itemLabelTextStyle));
        dest.writeValue(Integer.valueOf(this.itemLabelBackground));
    }

    @Override
    public final int describeContents() {
        return 0;
    }
}
