/*
 * Stand-in for the PDF renderer SDK (not served): where shared copies of documents go and the
 * content URIs they are shared by (the app's FileProvider, whose authority is the package name).
 */
package com.pspdfkit.document.sharing;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import java.io.File;

public class DocumentSharingProvider {

    public static File getSharedFileDirectory(Context context) {
        return new File(context.getCacheDir(), "shared_documents");
    }

    public static Uri getUriForFile(Context context, File file) {
        return FileProvider.getUriForFile(context, context.getPackageName(), file);
    }
}
