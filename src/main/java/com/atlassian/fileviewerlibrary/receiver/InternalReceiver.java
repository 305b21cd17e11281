package com.atlassian.fileviewerlibrary.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.support.annotation.NonNull;

import com.atlassian.android.core.logging.Sawyer;

/**
 * Base for the library's own broadcast receivers. It tracks registration so unregister can be
 * called any number of times.
 */
public abstract class InternalReceiver extends BroadcastReceiver {
    private static final String TAG = InternalReceiver.class.getSimpleName();

    public static final String INTERNAL_BROADCAST = "com.atlassian.fileviewerlibrary.internal.broadcast";

    public static final String EXTRA_FILEVIEWER_MESSAGE =
            "com.atlassian.fileviewerlibrary.internal.fileviewer_message";
    public static final String EXTRA_ACTION = "com.atlassian.fileviewerlibrary.internal.action";
    public static final String EXTRA_ANALYTICS_DATA = "com.atlassian.fileviewerlibrary.internal.analytics_data";
    public static final String EXTRA_UNREGISTER_AFTER_ACTION =
            "com.atlassian.fileviewerlibrary.internal.unregister_after_action";

    // Actions that can by sent internally within the library
    public interface Actions {
        // Always Keep the first value, used to unregister the receiver
        int UNREGISTER = 0;

        // Insert new actions below
        int DOWNLOAD_AND_PROCEED = 1;
        int SHARE_ORIGINAL_URI = 2;
        int DOWNLOAD_WITH_MANAGER = 3;
        int ANALYTICS_EVENT = 4;
        int PERMISSION_REQUEST = 5;
        int CANCEL_OKHTTP = 6;
        int FILEVIEWER_MESSAGE = 7;

        // Always keep the last value
        int DEFAULT = -1;
    }

    private boolean registered;

    public void register(@NonNull Context context, @NonNull IntentFilter intentFilter) {
        Sawyer.d(TAG, "Register receiver");
        registered = true;
        // This changes the caller's filter. Priority only affects delivery order for ordered
        // broadcasts; 999 puts this receiver ahead of lower priorities. Not exported: from
        // Android 13 on, only this app's own broadcasts reach it.
        intentFilter.setPriority(999);
        context.registerReceiver(this, intentFilter, Context.RECEIVER_NOT_EXPORTED);
    }


    public void unregister(@NonNull Context context) {
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, so an unregister without a matching register does nothing.
        if (registered) {
            Sawyer.d(TAG, "Unregister receiver");
            registered = false;
            context.unregisterReceiver(this);
        }
    }
}
