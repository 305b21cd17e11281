/*
 * Reports whether the device's Android API level is at least the given number.
 */
package com.atlassian.id.android.util;

import android.os.Build;

public class AndroidUtils {
    private AndroidUtils() {
    }

    public static boolean checkAndroidSDKVersion(int atLeastVersion) {
        return Build.VERSION.SDK_INT >= atLeastVersion;
    }
}
