/*
 * Stand-in for the PDF renderer SDK (not served): a width and a height, in PDF points.
 */
package com.pspdfkit.utils;

public class Size {

    public final float width;
    public final float height;

    public Size(float width, float height) {
        this.width = width;
        this.height = height;
    }
}
