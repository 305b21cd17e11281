/*
 * Stand-in for the PDF renderer SDK (not served): where a run of text lies on its page.
 */
package com.pspdfkit.framework.jni;

import android.graphics.RectF;

import java.util.List;

public class NativeTextRange {

    private final List<RectF> rects;

    public NativeTextRange(List<RectF> rects) {
        this.rects = rects;
    }

    public List<RectF> getRects() {
        return rects;
    }
}
