package com.renrivik.util;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import com.renrivik.R;
import com.renrivik.model.SharedChatItem;
import com.renrivik.util.time.DownloadUtils;

import java.util.List;

/**
 * Utility class for intent and Android View actions that we initiate.
 * <p/>
 * TODO i'm sure we can make more methods here and use them across our app.
 */
public class IntentUtils {
    public static void viewUri(Context context, Uri uri) {
        viewUri(context, new Intent(Intent.ACTION_VIEW, uri));
    }

    public static void viewUri(Context context, SharedChatItem sharedChatItem) {
        viewUri(context, sharedChatItem.createOpenIntent());
    }

    /**
     * Starts the intent only if some activity resolves it. Otherwise shows the no_browser toast.
     */
    private static void viewUri(Context context, Intent intent) {
        if (canIntentBeHandled(context, intent)) {
            context.startActivity(intent);
        } else {
            Toast.makeText(context, R.string.no_browser, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * @param context used to resolve an intent.
     * @param intent would have been created by a feature of RenriVik though a browser or
     *               general intent. For example, (new Intent(Intent.ACTION_VIEW, uri))
     * @return whether or not the intent will resolve. We can then react in some way to a
     * "no browser" result. (But only by disabling buttons, useful for static views)
     */
    public static boolean canIntentBeHandled(Context context, Intent intent) {
        // Flags of 0 list every activity matching the intent. An empty list means startActivity
        // would fail.
        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> activities = packageManager.queryIntentActivities(intent, 0);
        return activities.size() > 0;
    }

    public static void openFileViewer(Context context, String uri) {
        openFileViewer(context, uri, null);
    }

    /**
     * The context must be an Activity, because of the cast. The file is downloaded first, then
     * offered to viewers through a FileProvider content URI.
     */
    public static void openFileViewer(Context context, String uri, String fileExt) {
        DownloadUtils.loadFileFromUrl(context, uri, ((Activity) context).getCurrentFocus())
                .doOnNext(file -> {
                    // The authority is the package name, so the manifest's FileProvider must
                    // declare that authority.
                    Uri uriForFile = FileProvider.getUriForFile(context, context.getPackageName(), file);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uriForFile);
                    // Viewer apps need this grant to read the content URI.
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    if (canIntentBeHandled(context, intent)) {
                        viewUri(context, intent);
                    } else {
                        askUserToDownloadFile(context, uri);
                    }
                }).subscribe();
    }

    /**
     * Shown when no app can open the downloaded file. Proceed opens the original URL, and Download
     * hands it to the system DownloadManager.
     */
    private static void askUserToDownloadFile(Context context, String uri) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setMessage("File can be viewed in browser")
                .setPositiveButton("Proceed", (di, i) -> {
                    viewUri(context, Uri.parse(uri));
                })
                .setNegativeButton("Download", (di, i) -> {
                    attemptToDownloadFile(context, uri);
                });

        builder.create().show();
    }

    private static void attemptToDownloadFile(Context context, String uri) {
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(uri));
        downloadManager.enqueue(request);
    }
}
