/*
 * Counts the installed activities that could handle an ACTION_VIEW intent, and copies text to the
 * clipboard. The document and URI variants each build a view intent and delegate to the Intent
 * overload. That overload asks PackageManager for matching activities and returns how many there
 * are, so 0 means no app can open the content.
 */
package com.atlassian.fileviewerlibrary.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.atlassian.android.core.logging.Sawyer;
import com.atlassian.fileviewerlibrary.FileViewerDocument;

import java.util.List;

public class SystemUtils {
    private static final String TAG = SystemUtils.class.getSimpleName();
    private static final String CLIPBOARD_KEY = "com.atlassian.mediaviewer.clipboard";

    /**
     * Returns 0 without querying when the document lacks either a local content URI or a MIME
     * type. Otherwise it counts the handlers for viewing that exact content with that exact type.
     */
    public static int getExternalAppCount(Context context, FileViewerDocument document) {
        int appCount = 0;

        if (document.getLocalContentUri() != null && document.getMimeType() != null) {
            // Check for ability to open local content file
            Intent checkApps = new Intent(Intent.ACTION_VIEW);
            checkApps.setDataAndType(document.getLocalContentUri(), document.getMimeType());
            appCount = getExternalAppCount(context, checkApps);
        }

        return appCount;
    }

    public static int getExternalBrowserCount(Context context, Uri uri) {
        Sawyer.d(TAG, "Checking for Browser");

        // No MIME type is set here, so activities are matched on the URI alone.
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        return getExternalAppCount(context, intent);
    }

    /**
     * Counts the activities that can handle the intent. 0 means starting this intent would find no
     * handler. MATCH_DEFAULT_ONLY counts only activities that an implicit start can reach.
     */
    public static int getExternalAppCount(Context context, Intent intent) {
        Sawyer.d(TAG, "Checking for External App");

        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return list.size();
    }

    public static void copyStringToClipboard(Context context, String value) {
        Sawyer.d(TAG, "Copy to clipboard");

        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip label is always the fixed key; only the value varies from call to call.
        ClipData clip = ClipData.newPlainText(CLIPBOARD_KEY, value);
        clipboard.setPrimaryClip(clip);
    }
}
