package com.atlassian.fileviewerlibrary;

/**
 * Listens for errors that occur while viewing a file.
 */
public interface FileViewerListener {
    /**
     * This is called when a file could not be viewed.
     *
     * @param error A fileviewer error representing the error state
     */
    void onViewerError(FileViewerError error);
}
