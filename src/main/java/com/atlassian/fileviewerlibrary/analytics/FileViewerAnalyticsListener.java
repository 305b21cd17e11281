/*
 * Callback through which the host app receives each FileViewerAnalyticsEvent.
 */
package com.atlassian.fileviewerlibrary.analytics;

public interface FileViewerAnalyticsListener {
    void onFileViewerAnalyticsEvent(FileViewerAnalyticsEvent analyticsEvent);
}
