/*
 * Lazily builds one shared EmoticonDiskCache from the application context and hands the same
 * instance back on later calls.
 */
package com.renrivik.data;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class EmoticonDiskCache_
        extends EmoticonDiskCache
{

    private static EmoticonDiskCache_ instance_;

    private Context context_;

    private EmoticonDiskCache_(Context context) {
        super(context);
        context_ = context;
    }

    public static EmoticonDiskCache_ getInstance_(Context context) {
        if (instance_ == null) {
            // The view-change notifier is cleared while the instance is built and restored
            // afterwards.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new EmoticonDiskCache_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
    }

}
