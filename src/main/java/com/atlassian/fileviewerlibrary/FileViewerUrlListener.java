/*
 * Callback asked to supply a URL for a document, answering through the given callbacks.
 */
package com.atlassian.fileviewerlibrary;

public interface FileViewerUrlListener {
    void onUrlRequired(final FileViewerDocument document, FileViewerUrlListenerCallbacks callbacks);
}
