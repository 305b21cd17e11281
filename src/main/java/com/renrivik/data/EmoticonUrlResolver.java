/*
 * Builds the URLs of emoticon images and keeps a list of URLs whose download failed.
 * Low-resolution URLs join the path prefix and the emoticon path, and high-resolution ones insert
 * a density suffix such as "@2x" before the file extension. The prefix starts from preferences and
 * is replaced whenever an EmoticonsLoadedEvent arrives through the event bus. The failed-URL list
 * is restored from the cache directory on a background scheduler and assigned on the main thread;
 * until then, nothing counts as failed and failures are not recorded.
 */
package com.renrivik.data;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.renrivik.events.EmoticonsLoadedEvent;
import com.renrivik.events.Event;
import com.renrivik.model.Emoticon;
import com.renrivik.pref.RenriVikPrefs;
import com.renrivik.repositories.LocalStorage;

import org.apache.commons.lang3.StringUtils;

import rx.Observable;
import rx.Scheduler;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class EmoticonUrlResolver {

    /**
     * These schedulers are static, so every instance created after a change uses the new ones.
     */
    static Scheduler cacheCreationScheduler = Schedulers.io();
    static Scheduler cacheCreationObservationScheduler = AndroidSchedulers.mainThread();

    String pathPrefix;
    LocalStorage<String> failedUrls;
    int displayDensityDpi;

    public EmoticonUrlResolver(Context context, RenriVikPrefs prefs) {
        createCacheInBackground(context);
        Event.eventBus.register(this);
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        final DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        this.displayDensityDpi = metrics.densityDpi;
        this.pathPrefix = prefs.emoticonPathPrefix().get();
    }

    private void createCacheInBackground(final Context context) {
        Observable.create(new Observable.OnSubscribe<LocalStorage<String>>() {
            @Override
            public void call(Subscriber<? super LocalStorage<String>> subscriber) {
                LocalStorage<String> failedUrls = new LocalStorage<String>(context.getCacheDir(), "failedEmoticons", String.class);
                failedUrls.restore();
                subscriber.onNext(failedUrls);
                subscriber.onCompleted();
            }
        }).subscribeOn(cacheCreationScheduler).observeOn(cacheCreationObservationScheduler).subscribe(new Action1<LocalStorage<String>>() {
            @Override
            public void call(LocalStorage<String> failedUrls) {
                EmoticonUrlResolver.this.failedUrls = failedUrls;
            }
        });
    }

    public boolean isFailedUrl(String url) {
        return failedUrls != null && failedUrls.contains(url);
    }

    public void notifyUrlFailure(String url) {
        if (failedUrls != null) {
            failedUrls.addItem(url);
            // Each failure is persisted at once rather than in batches.
            failedUrls.persist();
        }
    }

    public String getLowResUrl(Emoticon emoticon) {
        return pathPrefix + "/" + emoticon.path;
    }

    public String getHighResUrl(Emoticon emoticon) {
        String emoticonResPath = emoticon.path;
        String scale = "";
        // Only the xhigh, xxhigh and xxxhigh densities get a suffix (2x, 3x and 4x); any other
        // density leaves scale empty.
        switch (displayDensityDpi) {
            case DisplayMetrics.DENSITY_XHIGH:
                scale = "2x";
                break;
            case DisplayMetrics.DENSITY_XXHIGH:
                scale = "3x";
                break;
            case DisplayMetrics.DENSITY_XXXHIGH:
                scale = "4x";
            default:
                break;
        }

        String[] emoticonPathSplit = StringUtils.split(emoticon.path, ".");

        if (emoticonPathSplit.length >= 2 && !emoticonPathSplit[0].endsWith(scale)) {
            // split on . since it precedes the file extension
            emoticonResPath = String.format("%s@%s.%s", emoticonPathSplit[0], scale, emoticonPathSplit[1]);
        }

        return pathPrefix + "/" + emoticonResPath;
    }

    public void onEvent(EmoticonsLoadedEvent event) {
        this.pathPrefix = event.getPathPrefix();
    }
}
