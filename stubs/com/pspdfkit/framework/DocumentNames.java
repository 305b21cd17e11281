/*
 * Stand-in for the PDF renderer SDK (not served): default names and colors used for documents and
 * annotations.
 */
package com.pspdfkit.framework;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;

import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.document.PSPDFDocument;

public class DocumentNames {

    public static final int[] DEFAULT_COLORS = {Color.BLACK, Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW, Color.WHITE};
    public static final int[] NOTE_COLORS = {Color.YELLOW, Color.GREEN, Color.CYAN, Color.MAGENTA, Color.RED};
    public static final int[] MARKUP_COLORS = {Color.YELLOW, Color.GREEN, Color.CYAN, Color.MAGENTA};
    public static final String[] ICON_NAMES = {"Comment", "Key", "Note", "Help", "NewParagraph", "Paragraph", "Insert"};

    /** The document title, else the last part of its URI, else "Document". */
    public static String getDocumentName(Context context, PSPDFDocument document) {
        String title = document.getTitle();
        if (TextUtils.isEmpty(title) && document.getUri() != null) {
            title = document.getUri().getLastPathSegment();
            if (title != null && title.toLowerCase().endsWith(".pdf")) {
                title = title.substring(0, title.length() - 4);
            }
        }
        return TextUtils.isEmpty(title) ? "Document" : title;
    }

    public static int defaultColor(Context context, AnnotationType type) {
        switch (type) {
            case NOTE:
                return NOTE_COLORS[0];
            case HIGHLIGHT:
            case UNDERLINE:
            case SQUIGGLY:
            case STRIKEOUT:
                return MARKUP_COLORS[0];
            default:
                return DEFAULT_COLORS[0];
        }
    }
}
