/*
 * Builds a DownloadManager request for the document's URL that saves into the public Downloads
 * directory under the document's own filename. The media scanner may index the file, and the given
 * cookie is sent as the Cookie header. A notification stays visible while the download runs and
 * after it completes. The caller still has to enqueue the request.
 */
package com.atlassian.fileviewerlibrary.factories;

import android.app.DownloadManager;
import android.os.Environment;

import com.atlassian.android.core.logging.Sawyer;
import com.atlassian.fileviewerlibrary.FileViewerDocument;

public class DownloadManagerRequestFactory {
    private static final String TAG = DownloadManagerRequestFactory.class.getSimpleName();

    public static DownloadManager.Request getRequest(FileViewerDocument document, String cookie) {
        Sawyer.d(TAG, "Creating DownloadManager request");
        DownloadManager.Request request = new DownloadManager.Request(document.getUrl());

        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, document.getFilename());
        request.allowScanningByMediaScanner();
        request.addRequestHeader("Cookie", cookie);

        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        return request;
    }
}
