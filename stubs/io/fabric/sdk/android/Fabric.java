package io.fabric.sdk.android;

import android.content.Context;

/**
 * Stand-in for the Fabric kit host, which is not served: it only records that a kit was started with an application.
 */
public class Fabric {
    private static volatile boolean initialized;

    public static void with(Context context, Object... kits) {
        initialized = context != null && kits.length > 0;
    }

    public static boolean isInitialized() {
        return initialized;
    }
}
