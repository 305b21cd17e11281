/*
 * Stand-in for the PDF renderer SDK (not served): screen size checks.
 */
package com.pspdfkit.framework;

import android.content.Context;

public class ScreenUtils {

    /** True when the smaller side of the screen is at least minWidthDp wide. */
    public static boolean isScreenAtLeast(Context context, int minWidthDp) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= minWidthDp;
    }
}
