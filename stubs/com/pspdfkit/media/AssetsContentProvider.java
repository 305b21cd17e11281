/*
 * Stand-in for the PDF renderer SDK (not served): the content URI that serves a document's
 * embedded media; the stand-in serves none, so players report a content error.
 */
package com.pspdfkit.media;

import android.content.Context;
import android.net.Uri;

public class AssetsContentProvider {

    public static Uri getAuthority(Context context) {
        return Uri.parse("content://" + context.getPackageName() + ".pdf.assets");
    }
}
