/*
 * Lazily creates one shared EmoticonLoader and gives it the shared EmoticonDrawableLoader.
 */
package com.renrivik.data;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class EmoticonLoader_
        extends EmoticonLoader
{

    private static EmoticonLoader_ instance_;

    private Context context_;

    private EmoticonLoader_(Context context) {
        // The superclass takes no context, so only this subclass keeps one.
        super();
        context_ = context;
    }

    public static EmoticonLoader_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new EmoticonLoader_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        // The drawable loader is set after construction and is the same instance that every other
        // caller of EmoticonDrawableLoader_ receives.
        drawableLoader = EmoticonDrawableLoader_.getInstance_(context_);
    }

}
