/*
 * Immutable value holder for two search-related ints and a boolean, implementing
 * SearchConfiguration with getters, value equality, hashing and Parcel support. Values enter
 * through the package-private constructor and leave through the getters. To cross a Parcel they go
 * out through writeToParcel and come back through the private Parcel constructor, whose read order
 * must mirror the write order.
 */
package com.pspdfkit.configuration.search;

import android.os.Parcel;
import android.os.Parcelable;

final class AutoParcel_SearchConfiguration extends SearchConfiguration {

    private final int startSearchChars;
    private final int snippetLength;
    private final boolean startSearchOnCurrentPage;

    AutoParcel_SearchConfiguration(
            int startSearchChars,
            int snippetLength,
            boolean startSearchOnCurrentPage) {
        this.startSearchChars = startSearchChars;
        this.snippetLength = snippetLength;
        this.startSearchOnCurrentPage = startSearchOnCurrentPage;
    }

    @Override
    public int getStartSearchChars() {
        return startSearchChars;
    }

    @Override
    public int getSnippetLength() {
        return snippetLength;
    }

    @Override
    public boolean isStartSearchOnCurrentPage() {
        return startSearchOnCurrentPage;
    }

    @Override
    public String toString() {
        return "SearchConfiguration{"
                + "startSearchChars=" + startSearchChars
                + ", " + "snippetLength=" + snippetLength
                + ", " + "startSearchOnCurrentPage=" + startSearchOnCurrentPage
                + "}";
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // Compares against any SearchConfiguration through its getters, so another implementation
        // with equal values counts as equal to this one.
        if (o instanceof SearchConfiguration) {
            SearchConfiguration that = (SearchConfiguration) o;
            return (this.startSearchChars == that.getStartSearchChars())
                    && (this.snippetLength == that.getSnippetLength())
                    && (this.startSearchOnCurrentPage == that.isStartSearchOnCurrentPage());
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Uses the same multiply-by-1000003-then-XOR step per field, in declaration order, so
        // equal configurations always hash alike.
        int h = 1;
        h *= 1000003;
        h ^= this.startSearchChars;
        h *= 1000003;
        h ^= this.snippetLength;
        h *= 1000003;
        // The boolean contributes 1231 for true and 1237 for false, the same values
        // Boolean.hashCode uses.
        h ^= this.startSearchOnCurrentPage ? 1231 : 1237;
        return h;
    }

    /**
     * Required by Android for Parcelable. It delegates to the private Parcel constructor.
     */
    public static final Parcelable.Creator<AutoParcel_SearchConfiguration> CREATOR = new Parcelable.Creator<AutoParcel_SearchConfiguration>() {
        @Override
        public AutoParcel_SearchConfiguration createFromParcel(Parcel in) {
            return new AutoParcel_SearchConfiguration(in);
        }
        @Override
        public AutoParcel_SearchConfiguration[] newArray(int size) {
            return new AutoParcel_SearchConfiguration[size];
        }
    };

    private static final ClassLoader classLoader;
    static {
        classLoader = AutoParcel_SearchConfiguration.class.getClassLoader();
    }

    private AutoParcel_SearchConfiguration(Parcel in) {
        // Each cast must match what was written: the third value comes back as a Boolean, and
        // casting it to Integer would throw ClassCastException.
        this(
            (Integer) in.readValue(classLoader),
            (Integer) in.readValue(classLoader),
            (Boolean) in.readValue(classLoader));
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(this.startSearchChars);
        dest.writeValue(this.snippetLength);
        // writeValue boxes the boolean as a Boolean with its own type tag.
        dest.writeValue(this.startSearchOnCurrentPage);
    }

    @Override
    public int describeContents() {
        // No file descriptors are in the parcel.
        return 0;
    }

}
