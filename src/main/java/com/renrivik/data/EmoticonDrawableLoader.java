/*
 * Resolves emoticon shortcuts to sized drawables, looking in memory and disk caches and, when
 * allowed, the network. The constructor subscribes to the emoticon repository and rebuilds the two
 * shortcut lookup maps on every emission. getEmoticonDrawable finds the emoticon, then tries the
 * high- and low-resolution URLs from EmoticonUrlResolver in memory, on disk and finally over the
 * network. A disk hit is copied into memory, and a download is decoded and written to both caches.
 * A miss becomes a placeholder or a broken-emoticon drawable with downloadFailed set.
 */
package com.renrivik.data;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;

import com.renrivik.R;
import com.renrivik.model.Emoticon;
import com.renrivik.render.ScaleUtils;
import com.renrivik.renderEngine.matchers.EmoticonMatcher;
import com.renrivik.renderEngine.util.EmoticonDrawableResponse;
import com.renrivik.repositories.EmoticonRepository;
import com.renrivik.repositories.StaticEmoticons;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

import rx.Observable;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.functions.Func2;
import rx.schedulers.Schedulers;

public class EmoticonDrawableLoader implements EmoticonMatcher.EmoticonProvider {
    private static final String TAG = "EmoticonDrawableLoader";
    private static final int FAILED_EMOTICON_BOUNDS_WIDTH = 16;
    private static final int FAILED_EMOTICON_BOUNDS_HEIGHT = 16;

    /**
     * Runs at subscription time, so it checks the subscribing thread: disk and network reads throw
     * unless they are subscribed on a background scheduler.
     */
    private static final Action0 ENFORCE_BACKGROUND_THREAD = new Action0() {
        @Override
        public void call() {
            if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
                throw new IllegalStateException("Emoticons must not be downloaded on the main thread");
            }
        }
    };

    /**
     * Detaches a cached drawable from the Drawable.Callback it last had, usually a View, before it
     * is handed out again.
     */
    private static final Action1<Drawable> UNSET_CALLBACK = new Action1<Drawable>() {
        @Override
        public void call(Drawable drawable) {
            if (drawable != null) {
                drawable.setCallback(null);
            }
        }
    };

    private final EmoticonDecoder decoder;
    private final Context context;
    private final BinaryDownloader downloader;
    private final Cache.Memory<String, Drawable> memCache;
    private final ImageDiskCache diskCache;
    private final EmoticonUrlResolver urlProvider;

    /**
     * Both maps are keyed by shortcut and are replaced whole rather than edited, hence volatile.
     */
    volatile Map<String, Emoticon> delimitedMap = Collections.synchronizedMap(new HashMap<String, Emoticon>());
    volatile Map<String, Emoticon> nonDelimitedMap = Collections.synchronizedMap(new HashMap<String, Emoticon>());

    public EmoticonDrawableLoader(EmoticonDecoder decoder, Context context, BinaryDownloader downloader,
                                  Cache.Memory<String, Drawable> memCache, ImageDiskCache diskCache,
                                  EmoticonUrlResolver urlProvider, EmoticonRepository emoticonRepository) {
        this.decoder = decoder;
        this.context = context;
        this.downloader = downloader;
        this.memCache = memCache;
        this.diskCache = diskCache;
        this.urlProvider = urlProvider;

        // Both maps stay empty until the repository emits, and they stay empty for good when it
        // returns null.
        Observable<List<Emoticon>> emoticonsObservable = emoticonRepository.observe();
        if (emoticonsObservable != null) {
            emoticonsObservable.subscribeOn(Schedulers.io())
                    .subscribe(new Action1<List<Emoticon>>() {
                        @Override
                        public void call(List<Emoticon> emoticons) {
                            // The maps are rebuilt from scratch on each emission and swapped in
                            // once complete, so lookups see either the old or the new maps.
                            Map<String, Emoticon> newDelimitedMap = Collections.synchronizedMap(new HashMap<String, Emoticon>());
                            Map<String, Emoticon> newNonDelimitedMap = Collections.synchronizedMap(new HashMap<String, Emoticon>());

                            // Every repository emoticon lands in the delimited map; static
                            // emoticons are added afterwards, so a delimited static one overwrites
                            // a repository entry with the same shortcut.
                            for (Emoticon emoticon : emoticons) {
                                newDelimitedMap.put(emoticon.shortcut, emoticon);
                            }

                            // Map in the static emoticons.
                            for (Emoticon emoticon : StaticEmoticons.EMOTICONS) {
                                if (emoticon.isDelimited) {
                                    newDelimitedMap.put(emoticon.shortcut, emoticon);
                                } else {
                                    newNonDelimitedMap.put(emoticon.shortcut, emoticon);
                                }
                            }
                            // These are two separate writes, so a lookup between them can pair the
                            // new non-delimited map with the old delimited one.
                            nonDelimitedMap = newNonDelimitedMap;
                            delimitedMap = newDelimitedMap;
                        }
                    });
        }
    }

    /**
     * Loads the drawable for the emoticon with this shortcut, or a broken
     * emoticon drawable if no such emoticon is known.
     */
    @Override
    public Observable<EmoticonDrawableResponse> getEmoticonDrawable(String shortcut, boolean blockOnNetwork) {
        Emoticon emoticon = getEmoticon(shortcut);
        if (emoticon != null) {
            return getEmoticonDrawable(emoticon, blockOnNetwork);
        }
        // No emoticon matched, so this answers at once with the broken drawable at 16 by 16,
        // without touching any cache or the network.
        EmoticonDrawableResponse response = new EmoticonDrawableResponse();
        response.emoticonDrawable = context.getResources().getDrawable(R.drawable.broken_emoticon);
        response.downloadFailed = true;
        ScaleUtils.setScaledEmoticonBounds(context, FAILED_EMOTICON_BOUNDS_WIDTH, FAILED_EMOTICON_BOUNDS_HEIGHT, response);
        return Observable.just(response);
    }

    /**
     * With blockOnNetwork true, a miss yields the dark gray placeholder. With false, a miss on
     * every source emits null, which becomes the broken drawable with 16 by 16 bounds. Every
     * drawable that arrives is turned into its own response.
     */
    Observable<EmoticonDrawableResponse> getEmoticonDrawable(final Emoticon emoticon, boolean blockOnNetwork) {
        return this.getDrawableForUrl(emoticon, blockOnNetwork)
                .defaultIfEmpty(blockOnNetwork ? getPlaceholderDrawable() : null)
                .map(new Func1<Drawable, EmoticonDrawableResponse>() {
                    @Override
                    public EmoticonDrawableResponse call(Drawable emoticonDrawable) {
                        EmoticonDrawableResponse response = new EmoticonDrawableResponse();
                        int desiredWidth = emoticon.width;
                        int desiredHeight = emoticon.height;
                        // Only an empty source produces null here; an undecodable download arrives
                        // as the decoder's red drawable and is scaled like a success.
                        if (emoticonDrawable == null) {
                            emoticonDrawable = context.getResources().getDrawable(R.drawable.broken_emoticon);
                            desiredWidth = FAILED_EMOTICON_BOUNDS_WIDTH;
                            desiredHeight = FAILED_EMOTICON_BOUNDS_HEIGHT;
                            response.downloadFailed = true;
                        }
                        ScaleUtils.scaleDrawable(context, emoticonDrawable, desiredWidth, desiredHeight);
                        ScaleUtils.setScaledEmoticonBounds(context, desiredWidth, desiredHeight, response);
                        response.emoticonDrawable = emoticonDrawable;
                        return response;
                    }

                });
    }

    private Drawable getPlaceholderDrawable() {
        return new ColorDrawable(context.getResources().getColor(R.color.adg_dark_gray));
    }

    /**
     * The caches are tried high resolution first (memory, then disk), then low resolution, and
     * take(1) stops at the first hit. Only if all four are empty does it download, low resolution
     * first and then high, without take(1), so a subscriber can get a quick low-resolution image
     * followed by a sharper one.
     */
    private Observable<Drawable> getDrawableForUrl(Emoticon emoticon, boolean blockOnNetwork) {
        final String lowResUrl = urlProvider.getLowResUrl(emoticon);
        final String highResUrl = urlProvider.getHighResUrl(emoticon);
        // Only the two memory lookups run here, never disk or network, so this branch never trips
        // the background-thread check.
        if (blockOnNetwork) {
            return Observable.concat(
                    getDrawableFromMemory(highResUrl),
                    getDrawableFromMemory(lowResUrl))
                    .take(1);
        } else {
            return Observable.concat(
                    getDrawableFromMemory(highResUrl),
                    getDrawableFromDisk(highResUrl),
                    getDrawableFromMemory(lowResUrl),
                    getDrawableFromDisk(lowResUrl))
                    .take(1)
                    .switchIfEmpty(Observable
                            .concat(
                                    getDrawableFromNetwork(lowResUrl),
                                    getDrawableFromNetwork(highResUrl)));
        }
    }

    private Observable<Drawable> getDrawableFromMemory(final String url) {
        return this.memCache.get(url)
                .doOnNext(UNSET_CALLBACK);
    }

    private Observable<Drawable> getDrawableFromDisk(final String url) {
        return this.diskCache.get(url)
                .doOnSubscribe(ENFORCE_BACKGROUND_THREAD)
                .doOnNext(UNSET_CALLBACK)
                .flatMap(new Func1<Drawable, Observable<Drawable>>() {
                    @Override
                    public Observable<Drawable> call(final Drawable drawable) {
                        // The drawable is emitted only after the memory put emits, whatever its
                        // Boolean result.
                        return EmoticonDrawableLoader.this.memCache.put(url, drawable)
                                .map(new Func1<Boolean, Drawable>() {

                                    @Override
                                    public Drawable call(Boolean val) {
                                        return drawable;
                                    }

                                });
                    }

                });
    }

    private Observable<Drawable> getDrawableFromNetwork(final String url) {
        // URLs that failed before are not retried, although the resolver treats nothing as failed
        // until its list has loaded.
        if (urlProvider.isFailedUrl(url)) {
            return Observable.empty();
        }

        return this.downloader.download(url)
                .doOnSubscribe(ENFORCE_BACKGROUND_THREAD)
                .flatMap(new Func1<byte[], Observable<Drawable>>() {
                    @Override
                    public Observable<Drawable> call(final byte[] bytes) {
                        // Null bytes mark a failed download: the URL is recorded so later calls
                        // skip it, and nothing is emitted.
                        if (bytes != null) {
                            final Drawable drawable = decoder.decode(url, bytes);
                            // zip waits for both cache writes to emit before passing the drawable
                            // on; their success flags are ignored.
                            return Observable.zip(
                                    memCache.put(url, drawable),
                                    diskCache.put(url, bytes),
                                    new Func2<Boolean, Boolean, Drawable>() {
                                        @Override
                                        public Drawable call(Boolean memSuccess, Boolean diskSuccess) {
                                            return drawable;
                                        }
                                    });
                        } else {
                            urlProvider.notifyUrlFailure(url);
                            return Observable.empty();
                        }
                    }

                });
    }

    @Override
    public boolean emoticonExists(String text) {
        // For example, "(Smile)" is lower-cased and stripped to "smile" for the delimited map,
        // while the non-delimited map is checked with the text unchanged.
        return delimitedMap.containsKey(stripDelimiters(text.toLowerCase()))
                || nonDelimitedMap.containsKey(text);
    }

    Emoticon getEmoticon(String text) {
        Emoticon emoticon = delimitedMap.get(stripDelimiters(text.toLowerCase()));
        return emoticon != null ? emoticon : nonDelimitedMap.get(text);
    }

    /**
     * Removes every parenthesis, not just the outer pair, and only when the string both starts
     * with "(" and ends with ")". So "(a)(b)" becomes "ab", while "smile" and "(smile" come back
     * unchanged.
     */
    private static String stripDelimiters(String str) {
        if (StringUtils.isNotEmpty(str) && str.startsWith("(") && str.endsWith(")")) {
            return str.replace("(", "").replace(")", "");
        } else {
            return str;
        }
    }
}
