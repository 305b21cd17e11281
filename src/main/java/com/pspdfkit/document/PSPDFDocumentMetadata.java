/*
 * Wraps a map of document information entries, gives accessors for the standard keys, and offers
 * static helpers that convert between PDF date strings and Calendar through native date utilities.
 * create swaps a null map for an empty one, so getMetadata never returns null on instances built
 * there. Each accessor returns null when its key is absent. The date getters return the raw stored
 * string, and callers pass it to pdfDateToDate to get a Calendar.
 */
package com.pspdfkit.document;

import android.os.Parcelable;

import com.pspdfkit.framework.jni.NativeDateUtilities;

import java.util.Calendar;
import java.util.HashMap;

/**
 * Normally documents have properties which are used to provide additional information to the reader
 * of a given document.
 * <p>
 * Some of this metadata is standardized e.g. the author but there are also others which
 * vary in use.
 */
public abstract class PSPDFDocumentMetadata implements Parcelable {

    /**
     * The getters look up these exact strings, and HashMap keys are case-sensitive.
     */
    public static final String PDF_METADATA_TITLE = "Title";
    public static final String PDF_METADATA_AUTHOR = "Author";
    public static final String PDF_METADATA_SUBJECT = "Subject";
    public static final String PDF_METADATA_KEYWORDS = "Keywords";
    public static final String PDF_METADATA_CREATOR = "Creator";
    public static final String PDF_METADATA_PRODUCER = "Producer";
    public static final String PDF_METADATA_CREATION_DATE = "CreationDate";
    public static final String PDF_METADATA_MODIFICATION_DATE = "ModDate";

    public abstract HashMap<String, String> getMetadata();

    public String getTitle() {
        return getMetadata().get(PDF_METADATA_TITLE);
    }

    public String getAuthor() {
        return getMetadata().get(PDF_METADATA_AUTHOR);
    }

    public String getSubject() {
        return getMetadata().get(PDF_METADATA_SUBJECT);
    }

    public String getKeywords() {
        return getMetadata().get(PDF_METADATA_KEYWORDS);
    }

    public String getCreator() {
        return getMetadata().get(PDF_METADATA_CREATOR);
    }

    public String getProducer() {
        return getMetadata().get(PDF_METADATA_PRODUCER);
    }

    /**
     * Returns the unparsed string; use pdfDateToDate to turn it into a Calendar.
     */
    public String getCreationDate() {
        return getMetadata().get(PDF_METADATA_CREATION_DATE);
    }

    public String getModificationDate() {
        return getMetadata().get(PDF_METADATA_MODIFICATION_DATE);
    }

    /**
     * Null input yields null. Otherwise the native parse result is set on a Calendar that uses the
     * default time zone and locale.
     */
    public static Calendar pdfDateToDate(String pdfDate) {
        if (pdfDate == null) {
            return null;
        }

        Calendar calendar  = Calendar.getInstance();

        calendar.setTime(NativeDateUtilities.stringToPdfDate(pdfDate));
        return calendar;
    }

    public static String dateToPdfDate(Calendar calendar) {
        // Null input yields null, mirroring pdfDateToDate.
        return calendar == null? null : NativeDateUtilities.pdfDateToString(calendar.getTime());
    }

    public static PSPDFDocumentMetadata create(HashMap<String, String> metadata) {
        // A null map is replaced by a new empty map, so the concrete constructor's null check is
        // never hit from here.
        if (metadata == null) {
            metadata = new HashMap<>();
        }

        return new AutoParcel_PSPDFDocumentMetadata(metadata);
    }

}
