/*
 * Final result of a TicketUploader run: converted file or ending error.
 */
package com.atlassian.fileviewerlibrary.converter;

import com.atlassian.fileviewerlibrary.FileViewerError;

import java.io.File;

public interface TicketUploaderListener {
    void onConversionCompleted(File file);
    void onConversionError(FileViewerError error);
}
