/*
 * Stand-in for the PDF renderer SDK (not served): the AnnotationType values.
 */
package com.pspdfkit.annotations;

public enum AnnotationType {
    NONE, TEXT, LINK, FREETEXT, LINE, SQUARE, CIRCLE, POLYGON, POLYLINE, HIGHLIGHT, UNDERLINE, SQUIGGLY, STRIKEOUT, STAMP, CARET, INK, POPUP, FILE, SOUND, MOVIE, WIDGET, SCREEN, PRINTERMARK, TRAPNET, WATERMARK, THREED, RICHMEDIA, NOTE
}
