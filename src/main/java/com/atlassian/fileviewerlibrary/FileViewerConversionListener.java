package com.atlassian.fileviewerlibrary;

/**
 * Listener used to pass back FileViewerDocument objects that need conversion in order
 * to be viewed in the FileViewer.
 * <p>
 * The conversion process is not controlled by FileViewer, so a callback must be received
 * with the result of the operation. Success or Failure.
 */
public interface FileViewerConversionListener {

    /**
     * Called when a document needs conversion in order to be displayed.
     *
     * @param document               document to convert.
     * @param fileViewer             FileViewer object instance to which the document will be presented.
     * @param callback               receives the result of the conversion.
     * @return The viewer relies on a callback to actually perform the conversion but we need
     * to inform whether a conversion is being started or not.
     */
    boolean onConversionRequired(FileViewerDocument document, FileViewer fileViewer, FileViewerConversionListenerCallbacks callback);
}
