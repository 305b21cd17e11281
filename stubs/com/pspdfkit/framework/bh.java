/*
 * Stand-in for the PDF renderer SDK (not served): an obfuscated SDK helper; a(rects) is the union
 * of the rectangles of a search hit.
 */
package com.pspdfkit.framework;

import android.graphics.RectF;

import java.util.List;

public class bh {

    public static RectF a(List<RectF> rects) {
        return FloatRangeClamp.union(rects);
    }
}
