/*
 * Shows a toast for broadcasts that carry the toast action and a message extra, and ignores every
 * other broadcast.
 */
package com.atlassian.fileviewerlibrary.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.atlassian.android.core.logging.Sawyer;
import com.atlassian.fileviewerlibrary.util.NotificationUtils;

public class NotificationReceiver extends BroadcastReceiver {
    private static final String TAG = NotificationReceiver.class.getSimpleName();

    public static final String ACTION_SHOW_TOAST = "com.atlassian.fileviewer.receiver.notification.toast";
    public static final String EXTRA_TOAST_MESSAGE = "com.atlassian.fileviewer.receiver.notification.toast.message";

    @Override
    public void onReceive(Context context, Intent intent) {
        Sawyer.d(TAG, "Receiving Notification");
        String action = intent.getAction();

        // The constant goes first in equals, so a null action on the intent is simply no match.
        if (ACTION_SHOW_TOAST.equals(action)) {
            String message = intent.getStringExtra(EXTRA_TOAST_MESSAGE);
            // A toast broadcast without the message extra does nothing.
            if (message != null) {
                NotificationUtils.showToast(context, message);
            }
        }
    }

}
