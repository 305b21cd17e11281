/*
 * Creates one shared EmoticonDrawableLoader and then fills in its collaborators: preferences, a
 * downloader, the disk and memory emoticon caches, an emoticon repository and a URL resolver.
 */
package com.renrivik.data;

import android.content.Context;

import com.renrivik.RenriVikPrefs_;
import com.renrivik.net.OkHttpBinaryDownloader_;
import com.renrivik.repositories.EmoticonRepository_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class EmoticonDrawableLoader_
        extends EmoticonDrawableLoader
{

    private static EmoticonDrawableLoader_ instance_;

    private Context context_;

    private EmoticonDrawableLoader_(Context context) {
        super(context);
        context_ = context;
    }

    public static EmoticonDrawableLoader_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new EmoticonDrawableLoader_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    /**
     * The dependencies are assigned only after the superclass constructor has run, so none of them
     * is set while that constructor executes. The caches, downloader and repository are shared
     * singletons, while the preferences and the URL resolver are new objects created for this
     * loader.
     */
    private void init_() {
        prefs = new RenriVikPrefs_(context_);
        downloader = OkHttpBinaryDownloader_.getInstance_(context_);
        _diskCache = EmoticonDiskCache_.getInstance_(context_);
        emoticonRepository = EmoticonRepository_.getInstance_(context_);
        urlProvider = EmoticonUrlResolver_.getInstance_(context_);
        _memCache = EmoticonMemoryCache_.getInstance_(context_);
        context = context_;
    }

}
