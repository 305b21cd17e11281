/*
 * Maps a file path to a MIME type by its extension. Android's MimeTypeMap is asked first, a fixed
 * table of extra formats follows, and "unknown/unknown" is the result when nothing matches.
 * isConvertedToImage classifies the resulting type string.
 */
package com.atlassian.fileviewerlibrary.helper;

import android.webkit.MimeTypeMap;

import java.util.Arrays;
import java.util.List;

public class MimeHelper {

    public static String getMimeType(String filePath) {
        String mime;
        if (!filePath.contains(".")) {
            mime = "unknown/unknown";
        } else {// Fallback for extensions the system map doesn't know, e.g. .mkv
            // Only the text from the last dot onward is looked up, so "/x/Clip.MKV" yields "mkv"
            // after lowercasing.
            String ext = MimeTypeMap.getFileExtensionFromUrl(filePath.substring(filePath.lastIndexOf("."))).toLowerCase();
            String[] wordPerfect = {"wp", "wpd", "wp4", "wp5", "wp6", "wp7"};
            String[] tiff = {"tif", "tiff"};

            if (MimeTypeMap.getSingleton().hasExtension(ext)) {
                mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
            } else {
                ext = ext.toLowerCase();
                if (ext.equals("mkv")) {
                    mime = "video/x-matroska";
                } else if (ext.equals("ai")) {
                    mime = "application/vnd.adobe.illustrator";
                } else if (arrayContains(wordPerfect, ext)) {
                    mime = "application/vnd.wordperfect";
                } else if (arrayContains(tiff, ext)) {
                    mime = "image/tiff";
                } else if (ext.equals("eps")) {
                    mime = "image/x-eps";
                } else if (ext.equals("ps")) {
                    mime = "application/postscript";
                } else if (ext.equals("webp")) {
                    mime = "image/webp";
                } else {
                    mime = "unknown/unknown";
                }
            }
        }

        return mime;
    }

    /**
     * Returns true for image mime types other than EPS.
     */
    public static boolean isConvertedToImage(String mimeType) {
        // Uses contains, so any type string holding "image/" qualifies. Of getMimeType's own
        // results this covers "image/tiff" and "image/webp" but not "image/x-eps".
        if (mimeType.contains("image/") && !mimeType.equals("image/x-eps")) {
            return true;
        } else {
            return false;
        }
    }

    private static boolean arrayContains(String[] array, String string) {
        List<String> list = Arrays.asList(array);
        return list.contains(string);
    }
}
