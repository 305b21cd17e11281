/*
 * Reply for a URL request: an error, or a refreshed URL that may be null.
 */
package com.atlassian.fileviewerlibrary;

import android.net.Uri;
import android.support.annotation.Nullable;

public interface FileViewerUrlListenerCallbacks {
    public void done(Error e, @Nullable Uri refreshUrl);
}
