/*
 * Stand-in for the PDF renderer SDK (not served): the NativeAnnotationType values.
 */
package com.pspdfkit.framework.jni;

public enum NativeAnnotationType {
    NONE, TEXT, LINK, FREETEXT, LINE, SQUARE, CIRCLE, POLYGON, POLYLINE, HIGHLIGHT, UNDERLINE, SQUIGGLY, STRIKEOUT, STAMP, CARET, INK, POPUP, FILE, SOUND, MOVIE, WIDGET, SCREEN, PRINTERMARK, TRAPNET, WATERMARK, THREED, RICHMEDIA, NOTE
}
