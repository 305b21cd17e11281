/*
 * Builds and fires the library's intents: share sheets for the original or converted file,
 * plain-text sharing, in-package broadcasts to the internal receiver, and launches of the viewer,
 * player, permission, settings and external viewing screens. Screen launches carry the document
 * and the viewer instance id under shared extra keys. Most of them set FLAG_ACTIVITY_NEW_TASK so
 * they can start from a non-Activity context. Broadcasts use INTERNAL_BROADCAST with an action
 * code from InternalReceiver.Actions and also carry the instance id.
 */
package com.atlassian.fileviewerlibrary.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.support.annotation.NonNull;

import com.atlassian.android.core.logging.Sawyer;
import com.atlassian.fileviewerlibrary.FileViewerDocument;
import com.atlassian.fileviewerlibrary.FileViewerError;
import com.atlassian.fileviewerlibrary.R;
import com.atlassian.fileviewerlibrary.activity.AVPlayer;
import com.atlassian.fileviewerlibrary.activity.ImageViewer;
import com.atlassian.fileviewerlibrary.activity.PDFViewer;
import com.atlassian.fileviewerlibrary.activity.PermissionActivity;
import com.atlassian.fileviewerlibrary.analytics.FileViewerAnalyticsEvent;
import com.atlassian.fileviewerlibrary.model.MimeType;
import com.atlassian.fileviewerlibrary.receiver.InternalReceiver;

import java.io.File;

public class IntentUtils {
    private static final String TAG = IntentUtils.class.getSimpleName();

    public static void shareOriginalFile(final Context context, FileViewerDocument document) {
        Sawyer.d(TAG, "Sharing original file");
        // The original is shared with the document's own MIME type.
        shareFile(context, document.getFile(), document.getMimeType());
    }

    public static void shareConvertedFile(final Context context, FileViewerDocument document) {
        Sawyer.d(TAG, "Sharing converted file");
        shareFile(context,
                document.getConvertedFile(),
                MimeType.getMimeType(context, document.getConvertedFile().getName()));
    }

    private static void shareFile(Context context, File file, String mimeType) {
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        // NEW_TASK allows starting from a non-Activity context; CLEAR_WHEN_TASK_RESET drops the
        // share activity when the task is reset from the launcher.
        sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        sendIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        // The read grant lets the receiving app open the FileProvider content URI.
        sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        sendIntent.setType(mimeType);
        Uri uri = FileUtils.getFileProviderUri(context, file);
        sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
        Intent chooser = Intent.createChooser(sendIntent, context.getText(R.string.share_via));
        // The chooser is a separate intent and is the one actually started, so it carries its own
        // NEW_TASK flag.
        chooser.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }

    public static void shareText(Context context, String text) {
        // Text sharing starts the send intent directly, with no chooser and no NEW_TASK flag.
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, text);
        sendIntent.setType("text/plain");
        context.startActivity(sendIntent);
    }

    /**
     * Sends an analytics event to the internal receiver under the ANALYTICS_EVENT action, with
     * unregister passed as the unregister-after-action extra.
     */
    public static void sendAnalyticsBroadcast(@NonNull Context context,
                                              @NonNull String fileViewerInstanceId,
                                              @NonNull FileViewerAnalyticsEvent analyticsEvent,
                                              boolean unregister) {
        Intent intent = new Intent();
        intent.setAction(InternalReceiver.INTERNAL_BROADCAST);
        intent.putExtra(
                "com.atlassian.fileviewerlibrary.instanceid",
                fileViewerInstanceId);
        intent.putExtra(
                InternalReceiver.EXTRA_ACTION,
                InternalReceiver.Actions.ANALYTICS_EVENT);
        intent.putExtra(
                InternalReceiver.EXTRA_ANALYTICS_DATA,
                analyticsEvent);
        intent.putExtra(
                InternalReceiver.EXTRA_UNREGISTER_AFTER_ACTION,
                unregister);
        // Limiting delivery to this app's package keeps the broadcast inside the app, matching the
        // receiver's not-exported registration.
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    /**
     * Sends a FileViewerError under the FILEVIEWER_MESSAGE action; unlike the analytics broadcast,
     * it sets no unregister extra.
     */
    public static void sendErrorBroadcast(@NonNull Context context,
                                          @NonNull String fileViewerInstanceId,
                                          @NonNull FileViewerError fileViewerError) {
        Intent intent = new Intent();
        intent.setAction(InternalReceiver.INTERNAL_BROADCAST);
        intent.putExtra(
                "com.atlassian.fileviewerlibrary.instanceid",
                fileViewerInstanceId);
        intent.putExtra(
                InternalReceiver.EXTRA_ACTION,
                InternalReceiver.Actions.FILEVIEWER_MESSAGE);
        intent.putExtra(
                InternalReceiver.EXTRA_FILEVIEWER_MESSAGE,
                fileViewerError);
        intent.setPackage(context.getPackageName());

        context.sendBroadcast(intent);
    }

    public static void openBrowser(Context context, Uri uri) {
        // Leaves the choice of app to the system's ACTION_VIEW resolution for the URI.
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, uri);
        context.startActivity(browserIntent);
    }

    public static void launchImageViewer(Context context, FileViewerDocument document, String fileViewerInstanceId) {
        Intent intent = new Intent(context, ImageViewer.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("document", document);
        intent.putExtra("com.atlassian.fileviewerlibrary.instanceid", fileViewerInstanceId);
        context.startActivity(intent);
    }

    /**
     * The PDF viewer also gets the license string under its own key; its other extras match the
     * image viewer's.
     */
    public static void launchPDFViewer(Context context, FileViewerDocument document, String fileViewerInstanceId, String psPDFKitLicense) {
        Intent intent = new Intent(context, PDFViewer.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("document", document);
        intent.putExtra("com.atlassian.fileviewer.pdfviewer.license", psPDFKitLicense);
        intent.putExtra("com.atlassian.fileviewerlibrary.instanceid", fileViewerInstanceId);
        context.startActivity(intent);
    }

    /**
     * One activity plays both media kinds: the boolean extra is true for video and false for
     * audio, and the cookie string travels with the document.
     */
    private static void launchAVPlayer(Context context, FileViewerDocument document, String fileViewerInstanceId, String okHttpConfigCookie, boolean video) {
        Intent intent = new Intent(context, AVPlayer.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("document", document);
        intent.putExtra("com.atlassian.fileviewer.avplayer", video);
        intent.putExtra("com.atlassian.fileviewerlibrary.instanceid", fileViewerInstanceId);
        intent.putExtra("com.atlassian.fileviewer.avplayer.cookie", okHttpConfigCookie);
        context.startActivity(intent);
    }

    public static void launchAudioPlayer(Context context, FileViewerDocument document, String fileViewerInstanceId, String okHttpConfigCookie) {
        launchAVPlayer(context, document, fileViewerInstanceId, okHttpConfigCookie, false);
    }

    public static void launchVideoPlayer(Context context, FileViewerDocument document, String fileViewerInstanceId, String okHttpConfigCookie) {
        launchAVPlayer(context, document, fileViewerInstanceId, okHttpConfigCookie, true);
    }

    /**
     * requestId and the int rationale are passed through unchanged to PermissionActivity.
     */
    public static void launchPermissionActivity(Context context, String fileViewerInstanceId, int requestId,
                                                String permission, int permissionRationale) {
        Intent intent = new Intent(context, PermissionActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("com.atlassian.fileviewerlibrary.instanceid", fileViewerInstanceId);
        intent.putExtra("com.atlassian.fileviewerlibrary.permission.requestid", requestId);
        intent.putExtra("com.atlassian.fileviewerlibrary.permission", permission);
        intent.putExtra("com.atlassian.fileviewerlibrary.permission.explanation", permissionRationale);
        context.startActivity(intent);
    }

    public static void openApplicationSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // "package:" plus the package name selects this app's own details screen in system
        // settings.
        Uri uri = Uri.parse("package:" + context.getPackageName());
        intent.setData(uri);
        context.startActivity(intent);
    }

    public static void openExternalApp(Context context, FileViewerDocument document) {
        // Opens the document in another app through ACTION_VIEW on its local content URI and MIME
        // type, and the system picks the handler.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri = document.getLocalContentUri();
        intent.setDataAndType(uri, document.getMimeType());
        context.startActivity(intent);
    }
}
