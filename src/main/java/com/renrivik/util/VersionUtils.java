package com.renrivik.util;

import android.os.Build;

/**
 * Compares Build.VERSION.SDK_INT of the running device. The Under and OrLater checks for the same
 * version are exact complements.
 */
public class VersionUtils {
    /**
     * @return True if the build version is at least Lollipop.
     */
    public static boolean isBuildVersionLollipopOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * @return True if the build version is lower than Lollipop.
     */
    public static boolean isBuildVersionUnderLollipop() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * @return True if the build version is lower than Jelly Bean.
     */
    public static boolean isBuildVersionUnderJellyBean() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN;
    }

    /**
     * @return True if the build version is lower than Kit Kat.
     */
    public static boolean isBuildVersionUnderKitKat() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT;
    }

    /**
     * @return True if the build version is at least Kit Kat.
     */
    public static boolean isBuildVersionKitKatOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    /**
     * @return True if the build version is at least M.
     */
    public static boolean isBuildVersionMOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * True if the build version is at least Oreo.
     */
    public static boolean isBuildVersionOreoOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }
}
