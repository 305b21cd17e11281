/*
 * Receives remoteUrlAccessible results: success flag, HTTP status and final URI.
 */
package com.atlassian.fileviewerlibrary;

import java.net.URI;

public interface FileViewerDocumentListener {
    void onRemoteUrlAccessibleCompleted(boolean successful, int code, URI finalUri);
}
