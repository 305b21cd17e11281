package com.atlassian.fileviewerlibrary.glide;

import android.graphics.drawable.Drawable;

import com.atlassian.android.core.logging.Sawyer;
import com.atlassian.fileviewerlibrary.listener.CopyListener;
import com.atlassian.fileviewerlibrary.util.FileUtils;
import com.bumptech.glide.request.Request;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import java.io.File;

/***
 * Class serves as a mechanism for us to asynchronously get a copy of the file downloaded from glide.
 * This allows us to cache the file in glide and still allow to externally modify the resulting file.
 */
public class GlideFileTarget extends SimpleTarget<File> {
    private static final String TAG = GlideFileTarget.class.getSimpleName();

    /**
     * Glide stores its request here and reads it back to clear an earlier load when this target is
     * reused.
     */
    private Request request;
    private final GlideDownloadListener listener;
    private final File destinationFile;

    /**
     * listener may be null; the copy to destinationFile still happens.
     */
    public GlideFileTarget(GlideDownloadListener listener, File destinationFile) {
        this.listener = listener;
        this.destinationFile = destinationFile;
    }

    @Override
    public void onLoadStarted(Drawable placeholder) {
        //do nothing
    }

    @Override
    public void onLoadFailed(Exception e, Drawable errorDrawable) {
        Sawyer.e(TAG, "Glide load failed");
        if (listener != null) {
            listener.onDownloadFailed(e);
        }
    }

    @Override
    public void onResourceReady(final File resource, GlideAnimation<? super File> glideAnimation) {
        // Glide hands over its own file. Copying gives the caller a separate file at
        // destinationFile that it can change.
        FileUtils.copyFile(resource, destinationFile, new CopyListener() {
            @Override
            public void onCopyPrepared(String errorMessage) {
                // do nothing
            }

            @Override
            public void onCopyProgress(int percentCompleted) {
                // do nothing
            }

            @Override
            public void onCopyCompleted(File result) {
                Sawyer.d(TAG, "Glide load finished");
                //delete the old file that glide had created
                FileUtils.deleteFile(resource);
                if (listener != null) {
                    // result is the copy at destinationFile, not Glide's file.
                    listener.onDownloadSuccess(result);
                }
            }

            @Override
            public void onCopyFailed(Exception e) {
                Sawyer.d(TAG, "Glide load failed");
                // Glide's file is removed on copy failure too, not only on success.
                FileUtils.deleteFile(resource);
                if (listener != null) {
                    listener.onDownloadFailed(e);
                }
            }
        });
    }

    @Override
    public void onLoadCleared(Drawable placeholder) {
        //we don't need to modify anything
    }

    /**
     * Lifecycle events are ignored, so the load is not paused or released with the host.
     */
    @Override
    public void onStart() {
        // do nothing
    }

    @Override
    public void onStop() {
        // do nothing
    }

    @Override
    public void onDestroy() {
        // do nothing
    }

    @Override
    public Request getRequest() {
        return request;
    }

    @Override
    public void setRequest(Request request) {
        this.request = request;
    }
}
