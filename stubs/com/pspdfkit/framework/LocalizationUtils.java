/*
 * Stand-in for the PDF renderer SDK (not served): string lookup of the SDK (translations are the
 * app's resources).
 */
package com.pspdfkit.framework;

import android.app.Activity;

public class LocalizationUtils {

    public static String getString(Activity activity, int resId) {
        return activity.getString(resId);
    }
}
