/*
 * Decides whether a document is shown as it is, converted to an image or a PDF, or not converted
 * at all, and names the converted file. conversionResult checks the MIME type first, then
 * MimeType.getDocumentType, and only then the convertable_files resource array. isConvertable
 * reduces that result to a yes or no. The filename helpers pick the new extension with the same
 * MimeType.isConvertedToImage test, so the extension agrees with the IMAGE or PDF result for a
 * given MIME type.
 */
package com.atlassian.fileviewerlibrary.converter.util;

import android.content.Context;

import com.atlassian.fileviewerlibrary.FileViewerDocument;
import com.atlassian.fileviewerlibrary.R;
import com.atlassian.fileviewerlibrary.converter.FileActionsConversionResult;
import com.atlassian.fileviewerlibrary.model.MimeType;
import com.atlassian.fileviewerlibrary.model.MimeType.DocumentType;

import java.util.Arrays;
import java.util.List;

import static com.atlassian.fileviewerlibrary.converter.FileActionsConversionResult.FILE_CONVERSION_RESULT_IMAGE;
import static com.atlassian.fileviewerlibrary.converter.FileActionsConversionResult.FILE_CONVERSION_RESULT_NO_CONVERSION_NECESSARY;
import static com.atlassian.fileviewerlibrary.converter.FileActionsConversionResult.FILE_CONVERSION_RESULT_NO_CONVERSION_POSSIBLE;
import static com.atlassian.fileviewerlibrary.converter.FileActionsConversionResult.FILE_CONVERSION_RESULT_PDF;

public class ConverterUtils {

    public static FileActionsConversionResult conversionResult(Context context, FileViewerDocument document) {
        // The resource array is read again on every call, even when the MIME type turns out to be
        // null.
        List<String> convertableFiles = Arrays.asList(context.getResources().getStringArray(R.array.convertable_files));
        String mimeType = document.getMimeType();
        FileActionsConversionResult result;

        if (mimeType == null) {
            result = FILE_CONVERSION_RESULT_NO_CONVERSION_POSSIBLE;
        } else if (mimeType.equals("unknown/unknown")) {
            result = FILE_CONVERSION_RESULT_NO_CONVERSION_POSSIBLE;
        } else {
            DocumentType documentType = MimeType.getDocumentType(context, document);
            // Any supported type (document, image, audio or video) is viewed directly, even if
            // convertable_files also lists it; conversion is only considered for UNSUPPORTED
            // types.
            if (documentType != DocumentType.UNSUPPORTED) {
                result = FILE_CONVERSION_RESULT_NO_CONVERSION_NECESSARY;
            } else {
                if (convertableFiles.contains(mimeType)) {
                    // For a listed type, "image/tiff" gives IMAGE, while "image/x-eps" or any
                    // non-image type gives PDF.
                    if (MimeType.isConvertedToImage(mimeType)) {
                        result = FILE_CONVERSION_RESULT_IMAGE;
                    } else {
                        result = FILE_CONVERSION_RESULT_PDF;
                    }
                } else {
                    result = FILE_CONVERSION_RESULT_NO_CONVERSION_POSSIBLE;
                }
            }
        }
        return result;
    }

    public static boolean isConvertable(Context context, FileViewerDocument document) {
        FileActionsConversionResult result = conversionResult(context, document);
        // NO_CONVERSION_NECESSARY also returns false, so directly viewable files count as not
        // convertable.
        return result == FILE_CONVERSION_RESULT_IMAGE || result == FILE_CONVERSION_RESULT_PDF;
    }

    public static String getConversionResultingFilename(String filename, String mimeType) {
        // Only the text after the last dot is replaced, so "plan.v2.psd" with "image/photoshop"
        // becomes "plan.v2.jpg". A name with no dot comes back unchanged, and no extension is
        // added.
        if (filename.contains(".")) {
            String originalFilename = filename.substring(0, filename.lastIndexOf("."));
            filename = originalFilename + getConversionResultingExtension(mimeType);
        }
        return filename;
    }

    public static String getConversionResultingExtension(String mimeType) {
        return MimeType.isConvertedToImage(mimeType) ? ".jpg" : ".pdf";
    }
}
