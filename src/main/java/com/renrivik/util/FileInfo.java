/*
 * Gathers a display name and a byte size for a file Uri and carries them, with the Uri and a
 * preview flag, across Parcel boundaries. The constructor gives a scheme-less Uri the file scheme.
 * For content Uris it reads name and size through one of two content-provider queries; for other
 * Uris it takes them from the path. When the size is still zero, it opens the Uri as a descriptor.
 * Parceling writes and reads the fields in one fixed order, and equality ignores the preview flag.
 */
package com.renrivik.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import com.atlassian.android.core.logging.Sawyer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.apache.commons.lang3.StringUtils;

public class FileInfo implements Parcelable {

    private static final String TAG = FileInfo.class.getSimpleName();

    private long size;

    private String name;

    private final Uri uri;

    private boolean canShowPreview;

    public FileInfo(final Uri uri, final Context context, final boolean canShowPreview) {
        String scheme = uri.getScheme();
        this.canShowPreview = canShowPreview;

        if (scheme == null) {
            scheme = ContentResolver.SCHEME_FILE;
            // A Uri without a scheme is treated as a local path, and the rebuilt Uri is stored so
            // that later reads and the descriptor fallback use the file scheme.
            this.uri = uri.buildUpon().scheme(ContentResolver.SCHEME_FILE).build();
        } else {
            this.uri = uri;
        }

        if (scheme.equals(ContentResolver.SCHEME_CONTENT)) {
            // Older platforms query media-store columns, and newer ones query the openable columns
            // of the storage framework.
            if (VersionUtils.isBuildVersionUnderKitKat()) {
                retrieveFileInfoPreStorageFramework(context);
            } else {
                retrieveFileInfoStorageFramework(context);
            }
        } else {
            name = this.uri.getLastPathSegment();
            if (scheme.equals(ContentResolver.SCHEME_FILE)) {
                // File.length gives 0 for a missing file, which leads into the descriptor fallback
                // below.
                size = new File(uri.getPath()).length();
            }
        }

        // Zero covers a query with no usable row, a scheme other than file or content, a missing
        // file or a truly empty file. The descriptor's stat size replaces it when the Uri can be
        // opened; otherwise size stays 0.
        if (size == 0) {
            AssetFileDescriptor descriptor = null;
            try {
                descriptor = context.getContentResolver().openAssetFileDescriptor(this.uri, "r");
                this.size = descriptor.getParcelFileDescriptor().getStatSize();
            } catch (FileNotFoundException fnf) {
                Sawyer.w(TAG, fnf, "Could not open uri: %s", this.uri.toString());
            } finally {
                if (descriptor != null) {
                    try {
                        descriptor.close();
                    } catch (IOException ioe) {
                        Sawyer.w(TAG, ioe, "Unable to close file descriptor");
                    }
                }
            }
        }
    }

    private void retrieveFileInfoStorageFramework(final Context context) {
        Cursor cursor = null;
        // The query, since it only applies to a single document, will only return
        // one row. There's no need to filter, sort, or select fields, since we want
        // all fields for one document.
        try {
            cursor = context.getContentResolver().query(uri, null, null, null, null);
            // Moves to the first row in the Cursor and gets the data.
            if ((cursor != null) && cursor.moveToFirst()) {
                name = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                size = cursor.getLong(cursor.getColumnIndex(OpenableColumns.SIZE));
            } else {
                // With no row, and also on any exception below, the name falls back to the last
                // path segment and size is reset to 0, so the constructor's descriptor lookup
                // supplies the size.
                name = uri.getLastPathSegment();
                size = 0;
            }
        } catch (Exception ex) {
            Sawyer.w(TAG, ex, "Unable to parse name and size, falling back to last path segment");
            name = uri.getLastPathSegment();
            size = 0;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                try {
                    cursor.close();
                } catch (Exception ex) {
                    Sawyer.w(TAG, ex, "Cursor could not be closed");
                }
            }
        }
    }

    private void retrieveFileInfoPreStorageFramework(final Context context) {
        Cursor cursor = null;
        // Columns are read back by position, so the indices 0, 1 and 2 below depend on this order.
        final String[] cursorProjection =
                new String[] { MediaStore.Images.ImageColumns.DATA,
                        MediaStore.Images.ImageColumns.DISPLAY_NAME,
                        MediaStore.Images.ImageColumns.SIZE };

        // There is no catch here, so a query exception leaves the constructor. When no row is
        // returned, name stays null and size stays 0.
        try {
            cursor = context.getContentResolver().query(uri, cursorProjection, null, null, null);
            // Moves to the first row in the Cursor and gets the data.
            if ((cursor != null) && cursor.moveToFirst()) {
                // A DATA path is preferred and its last segment becomes the name; DISPLAY_NAME is
                // used only when DATA is null.
                final String filePath = cursor.getString(0);
                if (filePath != null) {
                    final Uri filePathUri = Uri.parse(filePath);
                    name = filePathUri.getLastPathSegment();
                } else {
                    name = cursor.getString(1);
                }
                size = cursor.getLong(2);
            }
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                try {
                    cursor.close();
                } catch (Exception ex) {
                    Sawyer.w(TAG, ex, "Cursor could not be closed");
                }
            }
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        FileInfo fileInfo = (FileInfo) o;

        // The preview flag is not compared, so two infos that differ only in it are equal.
        // hashCode uses the same three fields.
        if (size != fileInfo.size) return false;
        if (!StringUtils.equals(name, fileInfo.name)) return false;

        return UriUtils.equals(uri, fileInfo.uri);
    }

    @Override
    public int hashCode() {
        // Folds the long size into an int by xoring its high and low halves, then mixes in name
        // and Uri with the usual 31 multiplier.
        int result = (int) (size ^ (size >>> 32));
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (uri != null ? uri.hashCode() : 0);
        return result;
    }

    public long getSize() {
        return size;
    }

    public String getName() {
        return name;
    }

    public boolean getCanShowPreview() {
        return canShowPreview;
    }

    public Uri getUri() {
        return uri;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The flag travels as a one-element boolean array.
        final boolean[] previewFlag = { canShowPreview };

        // The write order must match the reading constructor below: size, name, Uri, flag.
        dest.writeLong(this.size);
        dest.writeString(this.name);
        dest.writeParcelable(this.uri, 0);
        dest.writeBooleanArray(previewFlag);
    }

    /**
     * Android uses this creator to rebuild instances from a Parcel and to size arrays of them.
     */
    public static final Parcelable.Creator<FileInfo> CREATOR = new Creator<FileInfo>() {
        @Override
        public FileInfo createFromParcel(final Parcel source) {
            return new FileInfo(source);
        }

        @Override
        public FileInfo[] newArray(final int size) {
            return new FileInfo[size];
        }
    };

    /**
     * Bypasses the querying constructor, so no content resolver is touched. The Uri is read with
     * Uri's class loader.
     */
    private FileInfo(final Parcel source) {
        this.size = source.readLong();
        this.name = source.readString();
        this.uri = source.readParcelable(Uri.class.getClassLoader());
        final boolean previewFlag[] = new boolean[1];
        // readBooleanArray expects an array of the written length, which here is 1.
        source.readBooleanArray(previewFlag);
        this.canShowPreview = previewFlag[0];
    }
}
