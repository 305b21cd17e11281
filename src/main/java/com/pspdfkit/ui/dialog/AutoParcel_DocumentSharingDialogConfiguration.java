/*
 * Immutable value holding the settings for a document-sharing dialog: title, positive button text,
 * current page, page count and initial document name. The constructor rejects null strings, which
 * lets equals and hashCode call methods on those fields without checks. To pass through an Android
 * Parcel, writeToParcel writes the five fields as tagged values in a fixed order. The private
 * Parcel constructor reads them back in that same order and passes them through the public
 * constructor, so its null checks run again.
 */
package com.pspdfkit.ui.dialog;

import android.os.Parcel;
import android.os.Parcelable;

final class AutoParcel_DocumentSharingDialogConfiguration extends DocumentSharingDialogConfiguration {

    private final String dialogTitle;
    private final String positiveButtonText;
    private final int currentPage;
    private final int documentPages;
    private final String initialDocumentName;

    /**
     * Only the three strings are validated; the page values are stored as given, with no range
     * check.
     */
    AutoParcel_DocumentSharingDialogConfiguration(String dialogTitle, String positiveButtonText, int currentPage, int documentPages, String initialDocumentName) {

        if (dialogTitle == null) {
            throw new NullPointerException("Null dialogTitle");
        }
        this.dialogTitle = dialogTitle;

        if (positiveButtonText == null) {
            throw new NullPointerException("Null positiveButtonText");
        }
        this.positiveButtonText = positiveButtonText;

        this.currentPage = currentPage;
        this.documentPages = documentPages;

        if (initialDocumentName == null) {
            throw new NullPointerException("Null initialDocumentName");
        }
        this.initialDocumentName = initialDocumentName;
    }

    @Override
    public String getDialogTitle() {
        return dialogTitle;
    }

    @Override
    public String getPositiveButtonText() {
        return positiveButtonText;
    }

    @Override
    public int getCurrentPage() {
        return currentPage;
    }

    @Override
    public int getDocumentPages() {
        return documentPages;

    }

    @Override
    public String getInitialDocumentName() {
        return initialDocumentName;
    }

    @Override
    public String toString() {
        return "DocumentSharingDialogConfiguration{"
                + "dialogTitle=" + dialogTitle + ", "
                + "positiveButtonText=" + positiveButtonText + ", "
                + "currentPage=" + currentPage + ", "
                + "documentPages=" + documentPages + ", "
                + "initialDocumentName=" + initialDocumentName
                + "}";
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // Any DocumentSharingDialogConfiguration is accepted and compared through its getters, so
        // another implementation holding the same five values compares equal.
        if (o instanceof DocumentSharingDialogConfiguration) {
            DocumentSharingDialogConfiguration that = (DocumentSharingDialogConfiguration) o;
            return (this.dialogTitle.equals(that.getDialogTitle()))
                    && (this.positiveButtonText.equals(that.getPositiveButtonText()))
                    && (this.currentPage == that.getCurrentPage())
                    && (this.documentPages == that.getDocumentPages())
                    && (this.initialDocumentName.equals(that.getInitialDocumentName()));
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Each step multiplies by 1000003 and then XORs in one field, in the same field order that
        // equals compares, so equal configurations always produce equal hashes.
        int h = 1;
        h *= 1000003;
        h ^= dialogTitle.hashCode();
        h *= 1000003;
        h ^= positiveButtonText.hashCode();
        h *= 1000003;
        h ^= currentPage;
        h *= 1000003;
        h ^= documentPages;
        h *= 1000003;
        h ^= initialDocumentName.hashCode();
        return h;
    }

    /**
     * The reads must stay in the order of writeToParcel. Each page value comes back as a boxed
     * Integer and is unboxed into the int parameter.
     */
    private AutoParcel_DocumentSharingDialogConfiguration(Parcel in) {
        this(
                (String) in.readValue(CL),
                (String) in.readValue(CL),
                (Integer) in.readValue(CL),
                (Integer) in.readValue(CL),
                (String) in.readValue(CL)
        );
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(this.dialogTitle);
        dest.writeValue(this.positiveButtonText);
        // The int is autoboxed to Integer and written with its type tag, which is why the reader
        // casts it to Integer.
        dest.writeValue(this.currentPage);
        dest.writeValue(this.documentPages);
        dest.writeValue(this.initialDocumentName);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    public static final Parcelable.Creator<AutoParcel_DocumentSharingDialogConfiguration> CREATOR
            = new Parcelable.Creator<AutoParcel_DocumentSharingDialogConfiguration>() {
        @Override
        public AutoParcel_DocumentSharingDialogConfiguration createFromParcel(Parcel in) {
            return new AutoParcel_DocumentSharingDialogConfiguration(in);
        }

        @Override
        public AutoParcel_DocumentSharingDialogConfiguration[] newArray(int size) {
            return new AutoParcel_DocumentSharingDialogConfiguration[size];
        }
    };

    /**
     * Declared after CREATOR but initialized during the same class initialization. It is read only
     * inside createFromParcel, which cannot run before that initialization finishes.
     */
    private static final ClassLoader CL = AutoParcel_DocumentSharingDialogConfiguration.class.getClassLoader();

}
