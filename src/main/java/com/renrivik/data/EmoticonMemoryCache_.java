/*
 * Lazily creates one shared EmoticonMemoryCache and gives it the shared ImageCache.
 */
package com.renrivik.data;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class EmoticonMemoryCache_
        extends EmoticonMemoryCache
{

    private static EmoticonMemoryCache_ instance_;

    private Context context_;

    private EmoticonMemoryCache_(Context context) {
        super(context);
        context_ = context;
    }

    public static EmoticonMemoryCache_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new EmoticonMemoryCache_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        // Assigned after the super constructor, so _cache is still null while that constructor
        // runs.
        _cache = ImageCache_.getInstance_(context_);
    }

}
