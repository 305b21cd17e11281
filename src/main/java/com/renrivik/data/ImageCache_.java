/*
 * Lazily creates one shared ImageCache from the application context.
 */
package com.renrivik.data;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ImageCache_
        extends ImageCache
{

    private static ImageCache_ instance_;

    private Context context_;

    private ImageCache_(Context context) {
        super(context);
        context_ = context;
    }

    public static ImageCache_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new ImageCache_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
    }

}
