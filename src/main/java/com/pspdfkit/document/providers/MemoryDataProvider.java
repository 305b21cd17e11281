package com.pspdfkit.document.providers;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;

import com.pspdfkit.framework.HashUtils2;
import com.pspdfkit.framework.Logger;

/**
 * An adapter for getting document data from an in-memory byte array.
 */
public class MemoryDataProvider implements Parcelable, DataProvider {
    @NonNull public static final Parcelable.Creator<MemoryDataProvider> CREATOR = new Parcelable.Creator<MemoryDataProvider>() {
        @Override public final MemoryDataProvider createFromParcel(@NonNull Parcel in) {
            return new MemoryDataProvider(in);
        }

        @Override public final MemoryDataProvider[] newArray(int size) {
            return new MemoryDataProvider[size];
        }
    };

    /**
     * In some cases, Android might restore the PDF activity after the process is killed.
     * If this is the case, we don't want to write huge amounts of data to the Bundle, so
     * we just reload it from the cache on unmarshalling.
     */
    @NonNull private static ArrayMap<String, byte[]> pdfDataCache = new ArrayMap<>();

    @Nullable private byte[] pdfData;

    @Nullable private String uid = null;

    /**
     * This buffer is used for reading from the in-memory array efficiently.
     * It will be initially allocated to 8kb and resized to fit request reads if needed.
     */
    @NonNull private byte[] readBuffer = new byte[8 * 1024];

    protected MemoryDataProvider(Parcel in) {
        String uid = in.readString();
        // A cache entry is removed on its first unmarshal. Unparceling the same parcel a second
        // time finds no data and falls back to an empty array.
        if (pdfDataCache.containsKey(uid)) {
            this.pdfData = pdfDataCache.get(uid);
            // Data not needed anymore, just free it.
            pdfDataCache.remove(uid);
        }
        else {
            // The PDF cannot be restored, something went wrong during restoring.
            Logger.log(7, "PSPDFKit", "Could not restore PDF activity - memory PDF data is not valid after process death.");
            this.pdfData = new byte[0];
        }
    }

    /**
     * Create a new memory data provider based on the given byte array.
     * Note: The behavior is undefined if you modify the byte array afterwards!
     */
    public MemoryDataProvider(@NonNull byte[] pdfData) {
        if (pdfData == null) {
            throw new IllegalArgumentException("PDF data must not be null!");
        }
        this.pdfData = pdfData;
    }

    @NonNull @Override public byte[] read(long size, long offset) {
        // Resize our read buffer to match the requested size.
        if (size > readBuffer.length) {
            // The buffer only grows and never shrinks.
            readBuffer = new byte[(int)size];
        }
        // Fill the buffer according to the requested values.
        System.arraycopy(pdfData, (int)offset, readBuffer, 0, (int) size);
        // The returned array is the shared read buffer. It may be longer than size, so callers
        // must use only its first size bytes, and the next read overwrites it.
        return readBuffer;
    }

    @Override public long getSize() {
        return pdfData.length;
    }

    @Nullable @Override
    public String getUid() {
        // The hash is computed once and kept. After release it still identifies the original data.
        if (uid == null) {
            uid = HashUtils2.computeHash(pdfData);
        }
        return uid;
    }

    @Nullable @Override public String getTitle() {
        return null;
    }

    @Override public void release() {
        // Empty rather than null, so getSize returns 0 afterwards.
        pdfData = new byte[0];
    }

    @Override public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        String uid = getUid();
        // Only the uid goes into the parcel. The bytes stay in the static cache, so restoring
        // works only within the same process.
        pdfDataCache.put(uid, pdfData);
        dest.writeString(uid);
    }
}
