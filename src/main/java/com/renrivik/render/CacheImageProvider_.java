/*
 * Lazily creates one shared CacheImageProvider, passing the application context to its constructor
 * and then wiring its _cache field to the ImageCache_ instance.
 */
package com.renrivik.render;

public final class CacheImageProvider_
        extends CacheImageProvider
{

    private static CacheImageProvider_ instance_;
    private android.content.Context context_;

    private CacheImageProvider_(android.content.Context context) {
        super(context);
        context_ = context;
    }

    public static CacheImageProvider_ getInstance_(android.content.Context context) {
        if (instance_ == null) {
            org.androidannotations.api.view.OnViewChangedNotifier previousNotifier = org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(null);
            // The application context is used rather than the caller's, so the shared instance
            // does not hold a short-lived context such as an activity.
            instance_ = new CacheImageProvider_(context.getApplicationContext());
            instance_.init_();
            org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        // No afterInject call follows, so the provider's setup ends once _cache is assigned.
        _cache = com.renrivik.data.ImageCache_.getInstance_(context_);
    }

}
