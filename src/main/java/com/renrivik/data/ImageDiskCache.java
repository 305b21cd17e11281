/*
 * Keeps image bytes in a DiskLruCache under the app's cache directory and hands them back as
 * decoded Drawables through Rx observables. The cache is opened asynchronously from the
 * constructor and assigned only once opening succeeds, so until then get and remove yield empty
 * observables and put yields false. Entries are keyed by the decimal hash code of the string key,
 * stored as a single value stream, and turned into a Drawable by the injected EmoticonDecoder.
 */
package com.renrivik.data;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.atlassian.android.core.logging.Sawyer;
import com.renrivik.util.LogErrorAction;
import com.jakewharton.disklrucache.DiskLruCache;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import rx.Observable;
import rx.Scheduler;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class ImageDiskCache implements Cache.Disk<String, Drawable> {
    /** Used for logging. */
    private static final String TAG = "ImageDiskCache";


    /**
     * Non-final and package-visible, so the scheduler that opens the cache and the one that stores
     * the result can be replaced before an instance is built.
     */
    static Scheduler cacheCreationScheduler = Schedulers.io();
    static Scheduler cacheCreationObservationScheduler = AndroidSchedulers.mainThread();
    private final EmoticonDecoder decoder;
    private DiskLruCache cache;

    /**
     * Create a new instance that gets emoticon image data from disk.
     *
     * @param context application context
     * @param decoder emoticon decoder that turns bytes into drawables
     */
    public ImageDiskCache(final Context context, EmoticonDecoder decoder) {
        // The open starts before the decoder is set, and the result is assigned later on the
        // observation scheduler, so no member may assume cache is non-null.
        createCacheInBackground(context);
        this.decoder = decoder;
    }

    private void createCacheInBackground(final Context context) {
        Observable<DiskLruCache> createInitObservable = Observable.create(new Observable.OnSubscribe<DiskLruCache>() {
            @Override
            public void call(Subscriber<? super DiskLruCache> subscriber) {
                File emCache = new File(context.getCacheDir(), "emoticonCache");
                try {
                    // One value per entry and a 50 MB (52428800 byte) size limit; any exception
                    // goes to onError, is logged by LogErrorAction, and leaves cache null.
                    DiskLruCache result = DiskLruCache.open(emCache, 3031000, 1, 50 * 1024 * 1024);
                    subscriber.onNext(result);
                    subscriber.onCompleted();
                } catch (Exception e) {
                    subscriber.onError(e);
                }
            }
        });
        createInitObservable.subscribeOn(cacheCreationScheduler).observeOn(cacheCreationObservationScheduler).subscribe(new Action1<DiskLruCache>() {
            @Override
            public void call(DiskLruCache cache) {
                ImageDiskCache.this.cache = cache;
            }
        }, new LogErrorAction(TAG, "Failed to create emoticon disk cache."));

    }

    @Override
    public Observable<Drawable> get(final String s) {
        // The null check runs when get is called, not at subscription, so an observable built
        // before the cache opens stays empty even if subscribed to later.
        if (cache == null) return Observable.empty();
        return Observable.defer(new Func0<Observable<Drawable>>() {
            @Override
            public Observable<Drawable> call() {
                try {
                    DiskLruCache.Snapshot snapshot = cache.get(keyFor(s));
                    if (snapshot != null) {
                        InputStream is = snapshot.getInputStream(0);
                        if (is != null) {
                            byte[] data = readFully(is, (int) snapshot.getLength(0));
                            return Observable.just(decoder.decode(s, data));
                        }
                    }
                    return Observable.empty();
                } catch (Exception e) {
                    return Observable.error(e);
                }
            }
        });
    }


    @Override
    public Observable<Drawable> remove(final String s) {
        if (cache == null) return Observable.empty();
        // The entry is removed only after get emits a decoded drawable, so a missing entry or a
        // read or decode error leaves the disk untouched; on success the removed drawable is
        // emitted.
        return get(s).flatMap(new Func1<Drawable, Observable<Drawable>>() {
            @Override
            public Observable<Drawable> call(Drawable drawable) {
                try {
                    cache.remove(keyFor(s));
                } catch (IOException e) {
                    return Observable.error(e);
                }
                return Observable.just(drawable);
            }
        });
    }

    @Override
    public Observable<Boolean> put(final String s, final byte[] d) {
        if (cache == null) return Observable.just(false);
        return Observable.defer(new Func0<Observable<Boolean>>() {
            @Override
            public Observable<Boolean> call() {
                DiskLruCache.Editor editor = null;
                OutputStream os = null;
                // Locking on the interned string of TAG plus the key serialises puts for the same
                // key across all instances, while different keys proceed in parallel.
                synchronized ((TAG + s).intern()) {
                    try {
                        // Same hash-code key as keyFor, so get and remove find what put stores.
                        editor = cache.edit(String.valueOf(s.hashCode()));
                        os = editor.newOutputStream(0);
                        os.write(d);
                        return Observable.just(true);
                    } catch (Exception e) {
                        return Observable.error(e);
                    } finally {
                        try {
                            // Commit runs in finally, also after a write failure; errors from
                            // commit and close are only logged and do not change the observable
                            // already returned.
                            if (editor != null) editor.commit();
                        } catch (IOException e) {
                            Sawyer.e(TAG, e, "Error committing cache transaction");
                        }
                        try {
                            if (os != null) os.close();
                        } catch (IOException e) {
                            Sawyer.e(TAG, e, "Error closing cache output stream");
                        }
                    }
                }
            }
        });

    }


    /**
     * For example "a" has hash code 97 and maps to key "97"; a negative hash keeps its minus sign.
     */
    private static String keyFor(String pUrl) {
        return String.valueOf(pUrl.hashCode());
    }

    /**
     * Reads until read returns 0 or -1; once the buffer is full the remaining length is zero, so
     * that read returns 0 and ends the loop.
     */
    private static byte[] readFully(InputStream is, final int length) throws IOException {
        try {
            byte[] data = new byte[length];
            int offset = 0;
            int len;
            while ((len = is.read(data, offset, length - offset)) > 0) {
                offset += len;
            }
            return data;
        } finally {
            is.close();
        }
    }
}
