package com.renrivik.render;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.atlassian.android.core.logging.Sawyer;
import com.renrivik.data.Cache;
import com.renrivik.net.BitmapDownloader;

import org.xml.sax.Attributes;

import rx.Observable;

/**
 * A {@link CacheImageProvider} that returns images from the cache,
 * or downloads them and stores them in the cache.
 */
public class NetworkedImageProvider extends CacheImageProvider {
    private static String TAG = "NetworkedImageProvider";

    private final BitmapDownloader downloader;

    public NetworkedImageProvider(Context context, Cache.Memory<String, Drawable> cache, BitmapDownloader downloader) {
        super(context, cache);
        this.downloader = downloader;
    }

    @Override
    public Drawable getDrawable(String urlString, Attributes attributes) {
        Drawable retval = null;

        //If we have it in our cache, return it right away.
        Observable<Drawable> drawableObs = cache.get(urlString);
        // Blocks until the cache observable completes. A miss gives null rather than an exception.
        retval = drawableObs.toBlocking().lastOrDefault(null);

        //If we don't have it, load image from url.
        if (retval == null) {
            // On a miss the download also runs on the calling thread.
            retval = downloadBitmap(urlString);
        }

        //Scale the drawable depending on its Attributes.
        if (retval != null) {
            // Cached, downloaded and placeholder drawables are all scaled from the same
            // attributes.
            scaleDrawable(getDisplayMetrics(), retval, attributes);
        }

        return retval;
    }

    private Drawable downloadBitmap(String urlString) {
        Drawable retval;
        try {
            // A null bitmap and any exception both give the error placeholder. It is never cached,
            // so the next request tries the download again.
            Bitmap bm = downloader.download(urlString);
            if (bm != null) {
                retval = new BitmapDrawable(context.getResources(), bm);
                Observable<Boolean> putObs = cache.put(urlString, retval);
                // Waits for the cache write to finish before the drawable is returned.
                putObs.toBlocking().last();
            } else {
                retval = getErrorPlaceholder();
            }
        } catch (Exception ex) {
            Sawyer.e(TAG, ex, "Failed to get image");
            retval = getErrorPlaceholder();
        }

        return retval;
    }
}
