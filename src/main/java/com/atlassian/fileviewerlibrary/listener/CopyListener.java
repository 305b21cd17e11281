/*
 * Callbacks that report a file copy's preparation, percentage progress, finished file or failure.
 */
package com.atlassian.fileviewerlibrary.listener;

import java.io.File;

public interface CopyListener {

    void onCopyPrepared(String errorMsg);

    void onCopyProgress(int percentCompleted);

    void onCopyCompleted(File result);

    void onCopyFailed(Exception e);
}
