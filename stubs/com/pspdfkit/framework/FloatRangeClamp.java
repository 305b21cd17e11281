/*
 * Stand-in for the PDF renderer SDK (not served): small numeric helpers.
 */
package com.pspdfkit.framework;

import android.graphics.RectF;

import java.util.List;

public class FloatRangeClamp {

    public static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }

    /** The smallest rectangle holding all rects; an empty one for none. */
    public static RectF union(List<RectF> rects) {
        RectF result = new RectF();
        for (RectF rect : rects) {
            result.union(rect);
        }
        return result;
    }
}
