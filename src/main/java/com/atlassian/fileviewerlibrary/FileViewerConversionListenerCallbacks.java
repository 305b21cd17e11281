package com.atlassian.fileviewerlibrary;

import java.io.File;

/**
 * Result channel for one conversion. Success presents the converted file, and failure reaches the
 * viewer listener.
 */
public interface FileViewerConversionListenerCallbacks {

    /**
     * Called when the document conversion has finished successfully and the file is ready for viewing.
     *
     * @param convertedFile The converted file that can be presented in a viewer.
     */
    void conversionDone(File convertedFile);

    /**
     * Called when the document conversion has failed.
     *
     * @param error The error corresponding to the conversion.
     */
    void conversionFailed(FileViewerError error);
}
