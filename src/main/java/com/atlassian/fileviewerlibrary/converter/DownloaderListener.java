/*
 * Receives a Downloader's lifecycle: prepared, percentage progress, then the written file or an
 * error.
 */
package com.atlassian.fileviewerlibrary.converter;

import com.atlassian.fileviewerlibrary.FileViewerError;

import java.io.File;

public interface DownloaderListener {
    void onDownloadPrepared();

    void onDownloadProgress(int progress);

    void onDownloadCompleted(File downloadedFile);

    void onDownloadError(FileViewerError errorCode);
}
