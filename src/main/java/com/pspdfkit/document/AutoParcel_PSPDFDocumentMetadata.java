/*
 * Holds a document's metadata map and gives it value equality, hashing, a string form and
 * Parcelable round-tripping. Instances are built either by PSPDFDocumentMetadata.create or by
 * CREATOR when unparceling, and both paths go through the checked constructor, so the map field is
 * never null. writeToParcel writes the map as a single value, which the private Parcel constructor
 * reads back, so these two must stay matched.
 */
package com.pspdfkit.document;

import android.os.Parcel;

import java.util.HashMap;

final class AutoParcel_PSPDFDocumentMetadata extends PSPDFDocumentMetadata {

    private final HashMap<String, String> metadata;

    AutoParcel_PSPDFDocumentMetadata(HashMap<String, String> metadata) {
        if (metadata == null) {
            throw new NullPointerException("Null metadata");
        }
        this.metadata = metadata;
    }

    @Override
    public final HashMap<String, String> getMetadata() {
        return metadata;
    }

    @Override
    public final String toString() {
        return "PSPDFDocumentMetadata{"
                + "metadata=" + metadata
                + "}";
    }

    @Override
    public final boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // Accepts any PSPDFDocumentMetadata subclass and compares the maps entry by entry, so two
        // holders with the same key/value pairs are equal.
        if (o instanceof PSPDFDocumentMetadata) {
            PSPDFDocumentMetadata that = (PSPDFDocumentMetadata) o;
            return (this.metadata.equals(that.getMetadata()));
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // The seed is XORed with the map's hash: an empty map hashes to 0, which gives 1000003.
        int h = 1000003;
        h ^= metadata.hashCode();
        return h;
    }

    public static final Creator<AutoParcel_PSPDFDocumentMetadata> CREATOR =
            new Creator<AutoParcel_PSPDFDocumentMetadata>() {
                @Override
                public final AutoParcel_PSPDFDocumentMetadata createFromParcel(Parcel in) {
                    return new AutoParcel_PSPDFDocumentMetadata(in);
                }

                @Override
                public final AutoParcel_PSPDFDocumentMetadata[] newArray(int size) {
                    return new AutoParcel_PSPDFDocumentMetadata[size];
                }
            };

    private static final ClassLoader classLoader = AutoParcel_PSPDFDocumentMetadata.class.getClassLoader();

    private AutoParcel_PSPDFDocumentMetadata(Parcel in) {
        // The cast is unchecked; if the parcel held null, the main constructor throws
        // NullPointerException.
        this(
                (HashMap<String, String>) in.readValue(classLoader)
        );
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(metadata);
    }

    @Override
    public final int describeContents() {
        return 0;
    }

}
