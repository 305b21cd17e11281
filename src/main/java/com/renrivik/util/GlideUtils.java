/*
 * Loads remote images with Glide in two ways. Card images go straight into an ImageView, through
 * an SVG pipeline or the default one depending on the URL's extension. getBitmap fetches a
 * Response through the injected HttpApi, and isSVGImage uses the URL and headers to pick between
 * two bitmap builders. Both builders close the response body and block until Glide returns a
 * drawable, which drawableToBitmap flattens into a Bitmap. clearGlideCache empties Glide's memory
 * and disk caches on the threads each needs.
 */
package com.renrivik.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PictureDrawable;
import android.net.Uri;
import android.widget.ImageView;

import com.atlassian.android.core.logging.Sawyer;
import com.bumptech.glide.GenericRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.model.StreamEncoder;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.bumptech.glide.load.resource.file.FileToStreamDecoder;
import com.caverock.androidsvg.SVG;
import com.renrivik.R;
import com.renrivik.api.HttpApi;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutionException;

import okhttp3.Headers;
import okhttp3.Response;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class GlideUtils {
    /**
     * Width and height in pixels of the target that both bitmap loads ask Glide for.
     */
    private static final int BITMAP_DIMENSION = 30;
    private static final String TAG = GlideUtils.class.getSimpleName();
    /**
     * Matched with contains, so a header such as "image/svg+xml; charset=utf-8" still counts as
     * SVG.
     */
    public static final String SVG_CONTENT_TYPE = "image/svg+xml";

    private HttpApi api;

    public GlideUtils(HttpApi api) {
        this.api = api;
    }

    /**
     * Takes the extension as everything from the last dot and compares it case-sensitively.
     * "a/b.svg" goes to the SVG loader. "a/b.SVG", "a/b.svg?x=1" (extension ".svg?x=1") and
     * "host.com/img" (extension ".com/img") all go to the regular loader.
     */
    public static void handleCardImage(String imageUrl, Context context, ImageView imageView) {
        int extensionIndex = imageUrl.lastIndexOf(".");
        if (extensionIndex == -1) {
            handleCardRegularImage(context, imageUrl, imageView);
        } else if (imageUrl.substring(extensionIndex).equals(".svg")) {
            handleCardSVGImage(context, imageUrl, imageView);
        } else {
            handleCardRegularImage(context, imageUrl, imageView);
        }
    }

    private static void handleCardRegularImage(Context context, String imageUrl, ImageView imageView) {
        Glide
                .with(context)
                .load(imageUrl)
                .placeholder(R.color.ash_gray)
                .error(R.drawable.card_missing_image)
                .animate(android.R.anim.fade_in)
                .centerCrop()
                .into(imageView);
    }

    /**
     * Glide has no SVG decoder of its own, so this builds one. The Uri is opened as an
     * InputStream, SvgDecoder parses it into an SVG, and SvgDrawableTranscoder makes a
     * PictureDrawable the view can show. Disk caching is off.
     */
    private static void handleCardSVGImage(Context context, String imageUrl, ImageView imageView) {
        Glide
                .with(context)
                .using(Glide.buildStreamModelLoader(Uri.class, context), InputStream.class)
                .from(Uri.class)
                .as(SVG.class)
                .transcode(new SvgDrawableTranscoder(), PictureDrawable.class)
                .sourceEncoder(new StreamEncoder())
                .cacheDecoder(new FileToStreamDecoder<>(new SvgDecoder()))
                .decoder(new SvgDecoder())
                .placeholder(R.color.ash_gray)
                .error(R.drawable.card_missing_image)
                .animate(android.R.anim.fade_in)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .load(Uri.parse(imageUrl))
                .animate(android.R.anim.fade_in)
                .into(imageView);
    }

    /**
     * The Response feeds the Content-Type check and, for non-SVG images, supplies the bytes so
     * Glide need not download again. It may be null, which both routes handle. Returns null when
     * loading fails.
     */
    public Bitmap getBitmap(Context context, String fileUrl) {
        Response response = api.executeRequestForURL(fileUrl);

        if (isSVGImage(fileUrl, response)) {
            return getSVGBitmap(context, fileUrl, response);
        } else {
            return getNonSVGBitmap(context, fileUrl, response);
        }
    }

    /**
     * Checks in order. A URL with no dot returns false without reading headers, and a ".svg"
     * ending returns true. Otherwise only Content-Type decides, so "a/b.png" served as
     * "image/svg+xml" is SVG. A null response or missing headers gives false.
     */
    public boolean isSVGImage(String imageUrl, Response response) {
        int extensionIndex = imageUrl.lastIndexOf(".");
        if (extensionIndex == -1) {
            return false;
        }

        if (imageUrl.substring(extensionIndex).equals(".svg")) {
            return true;
        }

        if (response != null) {
            Headers responseHeaders = response.headers();
            if (responseHeaders != null) {
                String imageContentType = responseHeaders.get("Content-Type");
                return imageContentType != null && imageContentType.contains(SVG_CONTENT_TYPE);
            }
        }

        // TODO: Could read file and check header if above fails.
        return false;
    }

    private static Bitmap getNonSVGBitmap(Context context, String fileUrl, Response response) {
        GenericRequestBuilder glideRequest;

        if (response == null || response.body() == null) {
            glideRequest = createRequestBuilderUsingURL(context, fileUrl);
        } else if (response.code() >= 400 || response.code() <= 100) {
            closeResponseBody(fileUrl, response);
            return null;
        } else {
            // Reads the whole body into memory for Glide to decode, and falls back to loading the
            // URL if reading fails. The finally closes the body on both paths before the blocking
            // load below.
            try {
                // Reusing same request to download and get the bitmap.
                byte[] imageData = response.body().bytes();
                glideRequest = Glide.with(context).load(imageData);
            } catch (IOException e) {
                Sawyer.e(TAG, e, "IOException reusing request body, falling back to URL %s ", fileUrl);
                glideRequest = createRequestBuilderUsingURL(context, fileUrl);
            } finally {
                closeResponseBody(fileUrl, response);
            }
        }

        // Blocks the calling thread until Glide has loaded the image for a 30 by 30 target,
        // writing nothing to the disk cache.
        try {
            Object drawable = glideRequest
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(BITMAP_DIMENSION, BITMAP_DIMENSION)
                    .get();
            // A GlideBitmapDrawable already holds a bitmap; any other drawable is drawn into a new
            // one.
            if (drawable instanceof GlideBitmapDrawable) {
                return ((GlideBitmapDrawable) drawable).getBitmap();
            }
            return drawableToBitmap((Drawable) drawable);
        } catch (InterruptedException e) {
            Sawyer.i(TAG, "InterruptedException - Error downloading image bitmap:  %s", fileUrl);
        } catch (ExecutionException e) {
            Sawyer.e(TAG, e, "ExecutionException - Error downloading image bitmap:  %s", fileUrl);
        }

        return null;
    }

    private static GenericRequestBuilder createRequestBuilderUsingURL(Context context, String fileUrl) {
        return Glide.with(context).load(Uri.parse(fileUrl));
    }

    /**
     * Catches every exception so a failed close never reaches the caller. A null response also
     * lands in the catch and is only logged.
     */
    private static void closeResponseBody(String fileUrl, Response response) {
        try {
            if (response.body() != null) {
                response.body().close();
            }
        } catch (Exception e) {
            Sawyer.e(TAG, e, "IOException closing the body after use for URL: %s", fileUrl);
        }
    }

    /**
     * The prefetched body is closed unread, because this chain loads by Uri and Glide opens its
     * own stream. The SVG chain matches handleCardSVGImage, and failures are logged and return
     * null.
     */
    private static Bitmap getSVGBitmap(Context context, String fileUrl, Response response) {
        closeResponseBody(fileUrl, response);

        GenericRequestBuilder glideRequest = Glide
                .with(context)
                .using(Glide.buildStreamModelLoader(Uri.class, context), InputStream.class)
                .from(Uri.class)
                .as(SVG.class)
                .transcode(new SvgDrawableTranscoder(), PictureDrawable.class)
                .sourceEncoder(new StreamEncoder())
                .cacheDecoder(new FileToStreamDecoder<>(new SvgDecoder()))
                .decoder(new SvgDecoder());

        try {
            return drawableToBitmap(((PictureDrawable) glideRequest
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .load(Uri.parse(fileUrl))
                    .into(BITMAP_DIMENSION, BITMAP_DIMENSION)
                    .get()));
        } catch (InterruptedException e) {
            Sawyer.i(TAG, "InterruptedException - Error downloading image bitmap");
        } catch (ExecutionException e) {
            Sawyer.e(TAG, e, "ExecutionException - Error downloading image bitmap");
        }

        return null;
    }

    /**
     * A BitmapDrawable holding a bitmap returns that same object; anything else is drawn onto a
     * new ARGB_8888 bitmap at its intrinsic size. A 24 by 16 drawable gives 24 by 16. A width or
     * height of 0 or less, such as -1, gives a 1 by 1 bitmap the drawable is scaled into.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }

        Bitmap bitmap;
        if (drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        } else {
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);

        return bitmap;
    }

    /**
     * Starts two independent clears without waiting: memory on the main thread, disk on an io
     * thread. The method returns before the disk clear ends, and errors go to
     * CrashlyticsErrorLogger rather than being thrown.
     */
    public static void clearGlideCache(Context context) {
        final Glide glide = Glide.get(context);

        Observable.create(new Observable.OnSubscribe<Void>() {
            @Override
            public void call(Subscriber<? super Void> subscriber) {
                glide.clearMemory(); // Needs to run on the main thread
                subscriber.onCompleted();
            }
        }).subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorResumeNext(new CrashlyticsErrorLogger(null))
                .subscribe();

        Observable.create(new Observable.OnSubscribe<Void>() {
            @Override
            public void call(Subscriber<? super Void> subscriber) {
                glide.clearDiskCache(); // Needs to run on a background thread
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()) // This will run on a background thread!
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorResumeNext(new CrashlyticsErrorLogger(null))
                .subscribe();
    }
}
