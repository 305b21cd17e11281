/*
 * Stand-in for the PDF renderer SDK (not served): the views a document activity can show over the
 * document.
 */
package com.pspdfkit.ui;

public class PSPDFViews {

    public enum Type {
        VIEW_NONE, VIEW_THUMBNAIL_GRID, VIEW_SEARCH, VIEW_OUTLINE
    }
}
