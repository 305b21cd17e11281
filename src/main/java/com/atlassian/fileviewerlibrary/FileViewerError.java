/*
 * Error kinds with fixed user-facing messages; downloadOriginal reports DOWNLOAD_ERROR and
 * AVPlayer reports VIEW_ERROR on playback failure.
 */
package com.atlassian.fileviewerlibrary;

public enum FileViewerError {
    DOWNLOAD_ERROR("Couldn't download the document."),
    CONVERT_ERROR("Couldn't convert this file type."),
    VIEW_ERROR("Couldn't view this file."),
    VIEW_UNCONVERTED_ERROR("Viewing this file-type is not supported.");

    private String message;

    FileViewerError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
