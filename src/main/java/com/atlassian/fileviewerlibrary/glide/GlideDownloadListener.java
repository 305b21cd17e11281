/*
 * Receives the outcome of a download: either the failure's exception or the resulting file.
 */
package com.atlassian.fileviewerlibrary.glide;

import java.io.File;

public interface GlideDownloadListener {
    void onDownloadFailed(Exception e);
    void onDownloadSuccess(File file);
}
