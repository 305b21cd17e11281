/*
 * Returns the platform's status_bar_height dimension in pixels, or 0 when the resources are null.
 */
package com.renrivik.util;

import android.content.res.Resources;

public class UIUtils {

    public static int getStatusBarHeight(Resources resources) {
        int statusBarHeight = 0;
        if (resources != null) {

            int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
            // getIdentifier returns 0 when the platform defines no such dimension, and the height
            // then stays 0.
            if (resourceId > 0) {
                statusBarHeight = resources.getDimensionPixelSize(resourceId);
            }
        }
        return statusBarHeight;
    }

}
