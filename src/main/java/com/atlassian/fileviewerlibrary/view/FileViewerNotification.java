package com.atlassian.fileviewerlibrary.view;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import com.atlassian.android.core.logging.Sawyer;
import com.atlassian.fileviewerlibrary.R;
import com.atlassian.fileviewerlibrary.activity.BaseActivity;
import com.atlassian.fileviewerlibrary.receiver.NotificationReceiver;
import com.atlassian.fileviewerlibrary.util.FileUtils;
import com.atlassian.fileviewerlibrary.util.SystemUtils;

import java.io.File;

/**
 * Builds and posts one download-progress notification under an id the caller supplies. The
 * intended order is create, then repeated updates, then either success or failure. The builder
 * keeps every setter's value between calls, so each show() rebuilds from the settings made so far
 * and reposts under the same id, replacing what was shown. On success, tapping opens the file in
 * an external viewer when one exists. Otherwise the tap broadcasts a toast request to
 * NotificationReceiver.
 */
public class FileViewerNotification extends NotificationCompat.Builder {

    private static final String TAG = FileViewerNotification.class.getSimpleName();
    private NotificationManager notificationManager;

    private Context context;

    public FileViewerNotification(Context context) {
        super(context);
        this.context = context;
        init();
    }

    private void init() {
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private void show(int progressNotifyId) {
        // Notifying with an id that is already showing replaces that notification instead of
        // adding a new one.
        notificationManager.notify(progressNotifyId, build());
    }

    public void createProgressNotification(int progressNotifyId, String fileDescription, String contentText) {
        setContentTitle(fileDescription);
        setContentText(contentText);
        setSmallIcon(android.R.drawable.stat_sys_download);
        setProgress(100, 0, false);

        show(progressNotifyId);
    }

    /**
     * Only multiples of 5 are posted; for example, 37 is skipped and 40 is shown. Across 0..100
     * this caps the reposts at 21.
     */
    public void updateProgressNotification(int progressNotifyId, int progress) {
        if (progress % 5 == 0) {
            setProgress(100, progress, false);
            show(progressNotifyId);
        }
    }

    public void successProgressNotification(int progressNotifyId, String contentText, File file, String mimeType) {
        Sawyer.d(TAG, "Display progress success Notification");

        setContentText(contentText);
        setSmallIcon(android.R.drawable.stat_sys_download_done);
        setContentIntent(createPendingIntentForFile(file, mimeType));
        // A max of 0 removes the progress bar from the finished notification.
        setProgress(0, 0, false);
        show(progressNotifyId);
    }

    public void failedProgressNotification(int progressNotifyId, String contentText) {
        Sawyer.d(TAG, "Display progress failed Notification");

        setContentText(contentText);
        setSmallIcon(android.R.drawable.stat_sys_warning);
        setProgress(0, 0, false);
        show(progressNotifyId);
    }

    /**
     * Chooses the tap action by checking whether any activity can handle the same view intent it
     * would start.
     */
    private PendingIntent createPendingIntentForFile(File file, String mimeType) {
        Sawyer.d(TAG, "Create Pending intent for Notification click");

        Uri uri = FileUtils.getFileProviderUri(context, file);

        Intent openFileIntent = new Intent(Intent.ACTION_VIEW);
        // Lets the receiving app read the FileProvider URI, which it could not otherwise open.
        openFileIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        openFileIntent.setDataAndType(uri, mimeType);

        PendingIntent pendingIntent;
        if (SystemUtils.getExternalAppCount(context, openFileIntent) > 0) {
            // Create a TaskStackBuilder to add the BaseActivity parent to the stack

            TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);

            // Adds the back stack for the BaseActivity intent
            stackBuilder.addParentStack(BaseActivity.class);

            // Adds the Intent that opens the file to the top of the stack
            stackBuilder.addNextIntent(openFileIntent);

            // Gets a PendingIntent containing the entire back stack
            pendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

        } else {
            Intent toastIntent = new Intent(context, NotificationReceiver.class);
            toastIntent.setAction("com.atlassian.fileviewer.receiver.notification.toast");
            toastIntent.putExtra("com.atlassian.fileviewer.receiver.notification.toast.message",
                    context.getString(R.string.cant_open_file));

            // Request code 1 keeps this broadcast separate from the activity PendingIntent.
            // FLAG_UPDATE_CURRENT refreshes the message extra on reuse.
            pendingIntent = PendingIntent.getBroadcast(context, 1, toastIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        }

        return pendingIntent;

    }


}
