/*
 * Maps file paths to MIME types, and MIME types to a coarse DocumentType. getMimeType tries
 * Android's MimeTypeMap first, then hard-coded extensions and the wp_extensions and tif_extensions
 * resource arrays. getDocumentType matches the MIME string exactly against the supported_*
 * resource arrays. isConvertedToImage and isViewableFromRemote are pure checks on a MIME string or
 * a DocumentType.
 */
package com.atlassian.fileviewerlibrary.model;

import android.content.Context;
import android.webkit.MimeTypeMap;

import com.atlassian.android.core.logging.Sawyer;
import com.atlassian.fileviewerlibrary.FileViewerDocument;
import com.atlassian.fileviewerlibrary.R;
import com.atlassian.fileviewerlibrary.util.FileUtils;

import java.util.Arrays;
import java.util.List;

public class MimeType {
    private static final String TAG = MimeType.class.getSimpleName();

    public enum DocumentType {
        DOCUMENT,
        VIDEO,
        AUDIO,
        IMAGE,
        UNSUPPORTED
    }

    public static String getMimeType(Context ctx, String path) {
        Sawyer.d(TAG, "Getting MimeType");
        // This default is returned for a path with no dot and for any extension that none of the
        // checks below recognise.
        String type = "unknown/unknown";

        if (path.contains(".")) {
            String extension = FileUtils.getExtensionWithoutLeadingDot(path);

            // The platform map takes priority, so the hard-coded fallbacks apply only to
            // extensions it lacks.
            if (MimeTypeMap.getSingleton().hasExtension(extension)) {
                type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
            } else if (extension.equals("mkv")) {
                // Android doesn't have MimeType for MKV extension
                type = "video/x-matroska";
            } else if (extension.equals("ai")) {
                // Android doesn't have MimeType for AI extension
                type = "application/vnd.adobe.illustrator";
            } else {
                // These arrays are read only after the platform map and the mkv and ai checks have
                // failed. List.contains compares exact strings, so case must match.
                List<String> wp_extensions = Arrays.asList(ctx.getResources().getStringArray(R.array.wp_extensions));
                List<String> tif_extensions = Arrays.asList(ctx.getResources().getStringArray(R.array.tif_extensions));

                if (wp_extensions.contains(extension)) {
                    type = "application/vnd.wordperfect";
                } else if (tif_extensions.contains(extension)) {
                    type = "image/tiff";
                } else if (extension.equals("eps")) {
                    type = "image/x-eps";
                } else if (extension.equals("ps")) {
                    type = "application/postscript";
                } else if (extension.equals("webp")) {
                    type = "image/webp";
                } else if (extension.equals("psd")) {
                    type = "image/photoshop";
                }
            }
        }

        return type;
    }

    public static boolean isConvertedToImage(String mimeType) {
        // The test uses contains rather than a prefix match, and EPS is excluded so that it
        // converts to PDF: "image/tiff" gives true, "image/x-eps" gives false, and
        // "application/pdf" gives false.
        return mimeType.contains("image/") && !mimeType.equals("image/x-eps");
    }

    public static boolean isViewableFromRemote(DocumentType type) {
        // Only the media types return true; DOCUMENT and UNSUPPORTED return false.
        switch (type) {
            case IMAGE:
            case AUDIO:
            case VIDEO:
                return true;
            default:
                return false;
        }
    }

    public static DocumentType getDocumentType(Context ctx, String mimeType) {
        DocumentType type = DocumentType.UNSUPPORTED;

        // A null MIME type returns UNSUPPORTED without reading any resources.
        if (mimeType == null) {
            type = DocumentType.UNSUPPORTED;
        } else {
            List<String> images = Arrays.asList(ctx.getResources().getStringArray(R.array.supported_images));
            List<String> audios = Arrays.asList(ctx.getResources().getStringArray(R.array.supported_audios));
            List<String> videos = Arrays.asList(ctx.getResources().getStringArray(R.array.supported_videos));
            List<String> applications = Arrays.asList(ctx.getResources().getStringArray(R.array.supported_applications));

            // If a MIME type appears in more than one array, the order of these checks decides the
            // result: application first, then audio, video and image. A type listed both as an
            // application and as an image therefore becomes DOCUMENT.
            if (applications.contains(mimeType)) {
                type = DocumentType.DOCUMENT;
            } else if (audios.contains(mimeType)) {
                type = DocumentType.AUDIO;
            } else if (videos.contains(mimeType)) {
                type = DocumentType.VIDEO;
            } else if (images.contains(mimeType)) {
                type = DocumentType.IMAGE;
            }
        }

        return type;
    }

    public static DocumentType getDocumentType(Context ctx, FileViewerDocument document) {
        // Uses the document's stored MIME type, so a document whose type is null yields
        // UNSUPPORTED.
        return getDocumentType(ctx, document.getMimeType());
    }
}
