package com.pspdfkit.utils;

import android.graphics.RectF;
import android.support.annotation.NonNull;

import com.pspdfkit.framework.FloatRangeClamp;

import java.util.List;

/**
 * General pdf specific utils.
 */
public class PDFUtils {

  /** Returns the combined rect of the given list of rects in pdf co-ordinate space. */
  public static RectF createPDFRectUnion(final @NonNull List<RectF> rects) {
    // Delegates the union to FloatRangeClamp, so behaviour on an empty list depends on that
    // method.
    return FloatRangeClamp.union(rects);
  }

}
