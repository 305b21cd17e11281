package com.renrivik.util;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.webkit.MimeTypeMap;

/**
 * Decides whether an attached file can be shown as an image preview.
 */
public class FilePreviewUtils {

    private FilePreviewUtils() {
    }

    /**
     * True when the uri's mime type is an image type. The type comes from the content resolver for
     * content uris and from the file extension otherwise.
     */
    public static boolean canUriShowPreview(Uri uri, Context context) {
        if (uri == null) {
            return false;
        }
        String mimeType = null;
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            mimeType = context.getContentResolver().getType(uri);
        }
        if (mimeType == null) {
            String extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
            if (extension != null) {
                mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
            }
        }
        return mimeType != null && mimeType.startsWith("image/");
    }
}
