/*
 * Holds Drawables in an in-memory LruCache sized to a tenth of the app's memory class, exposing
 * reads, writes and removals as deferred Rx observables that touch the cache only on subscription.
 */
package com.renrivik.data;

import android.app.ActivityManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.LruCache;

import rx.Observable;
import rx.functions.Func0;

/**
 * Memory based implementation of the Cache
 */
public class ImageMemoryCache implements Cache.Memory<String, Drawable> {
    LruCache<String, Drawable> cache;

    public ImageMemoryCache(ActivityManager mgr) {
        // 1/10 of the heap available to the app.
        final int memClass = mgr.getMemoryClass();// this value is in mb, converted to bytes below
        // getMemoryClass is in megabytes, so a memory class of 64 gives 67108864 / 10 = 6710886
        // bytes of budget.
        final int cacheSize = (memClass * 1024 * 1024) / 10;
        cache = new LruCache<String, Drawable>(cacheSize) {
            @Override
            protected int sizeOf(String key, Drawable value) {
                // Bitmap drawables cost their bitmap's byte count, matching the byte budget; any
                // other drawable, or one without a bitmap, counts as 1.
                if (value instanceof BitmapDrawable) {
                    Bitmap bitmap = ((BitmapDrawable) value).getBitmap();
                    if (bitmap != null) return bitmap.getByteCount();
                }
                return 1;
            }
        };
    }

    @Override
    public Observable<Drawable> get(final String key) {
        if (key == null) return Observable.empty();
        return Observable.defer(new Func0<Observable<Drawable>>() {
            @Override
            public Observable<Drawable> call() {
                Drawable result = cache.get(key);
                if (result != null) return Observable.just(result);
                return Observable.empty();
            }
        });
    }

    @Override
    public Observable<Boolean> put(final String key, final Drawable value) {
        // A null key stores nothing yet still reports true; remove with a null key emits null.
        if (key == null) return Observable.just(true);

        return Observable.defer(new Func0<Observable<Boolean>>() {
            @Override
            public Observable<Boolean> call() {
                cache.put(key, value);
                return Observable.just(true);
            }
        });
    }

    @Override
    public Observable<Drawable> remove(final String key) {
        if (key == null) return Observable.just(null);
        return Observable.defer(new Func0<Observable<Drawable>>() {
            @Override
            public Observable<Drawable> call() {
                // Emits the removed drawable, or null when the key was absent.
                return Observable.just(cache.remove(key));
            }
        });
    }
}
