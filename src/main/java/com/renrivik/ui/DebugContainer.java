/*
 * Holds a static showDebug hook whose body is empty, so calling it with any FragmentManager has no
 * effect.
 */
package com.renrivik.ui;

import android.support.v4.app.FragmentManager;

public class DebugContainer {

    public static void showDebug(FragmentManager manager) {
    }
}
