/*
 * Stand-in for the PDF renderer SDK (not served): one hit of a text search: its page and where it
 * lies.
 */
package com.pspdfkit.document.search;

import android.graphics.RectF;

import java.util.List;

public class PSPDFSearchResult {

    public final int pageNumber;
    public final TextBlock textBlock;

    public PSPDFSearchResult(int pageNumber, TextBlock textBlock) {
        this.pageNumber = pageNumber;
        this.textBlock = textBlock;
    }

    public static class TextBlock {
        public final List<RectF> pageRects;

        public TextBlock(List<RectF> pageRects) {
            this.pageRects = pageRects;
        }
    }
}
