/*
 * Downloads a Bitmap through the Glide helper, logging any failure and swallowing it.
 */
package com.renrivik.net;

import android.content.Context;
import android.graphics.Bitmap;

import com.atlassian.android.core.logging.Sawyer;
import com.renrivik.util.GlideUtils;

public class GlideBitmapDownloader implements BitmapDownloader{

    private static final String TAG = GlideBitmapDownloader.class.getSimpleName();

    private final Context context;
    private GlideUtils glideUtils;

    public GlideBitmapDownloader(Context context, GlideUtils glideUtils) {
        this.context = context;
        this.glideUtils = glideUtils;
    }

    @Override
    public Bitmap download(String avatarUrl) {
        try {
            Bitmap bitmap = glideUtils.getBitmap(context, avatarUrl);
            return bitmap;
        } catch (Exception e) {
            Sawyer.w(TAG, e, "Failed to download %s", avatarUrl);
        }
        return null;
    }
}
