/*
 * Singleton BitmapDownloader that fetches a URL into a Bitmap through Picasso, which is built once
 * from the injected context after injection.
 */
package com.renrivik.net;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.squareup.picasso.Picasso;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

@EBean(scope = EBean.Scope.Singleton)
public class PicassoBitmapDownloader implements BitmapDownloader {

    private final static String TAG = "PicassoBitmapDownloader";

    @RootContext
    Context context;

    private Picasso picasso;

    @AfterInject
    public void afterInject() {
        // Must run after context is injected, since Picasso is created from it; calling download
        // before this step would hit a null picasso.
        picasso = Picasso.with(context);
    }

    @Override
    public Bitmap download(String url) {
        // Picasso's get() loads synchronously on the calling thread; any failure is logged with
        // the URL and turned into a null result.
        try {
            return picasso.load(url).get();
        } catch (Exception e) {
            Log.w(TAG, String.format("Failed to download %s", url), e);
            return null;
        }
    }

}
