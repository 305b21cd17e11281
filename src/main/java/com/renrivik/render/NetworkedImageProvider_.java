/*
 * Lazily creates one shared NetworkedImageProvider on the application context, sets its _cache and
 * downloader, then runs afterInject.
 */
package com.renrivik.render;

public final class NetworkedImageProvider_
        extends NetworkedImageProvider
{

    private static NetworkedImageProvider_ instance_;
    private android.content.Context context_;

    private NetworkedImageProvider_(android.content.Context context) {
        super(context);
        context_ = context;
    }

    public static NetworkedImageProvider_ getInstance_(android.content.Context context) {
        if (instance_ == null) {
            org.androidannotations.api.view.OnViewChangedNotifier previousNotifier = org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new NetworkedImageProvider_(context.getApplicationContext());
            instance_.init_();
            org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        _cache = com.renrivik.data.ImageCache_.getInstance_(context_);
        // The downloader is the shared Picasso-backed singleton, whose Picasso instance is already
        // built by the time it is returned here.
        downloader = com.renrivik.net.PicassoBitmapDownloader_.getInstance_(context_);
        // Runs after both fields are set, so the provider's own setup can use them.
        afterInject();
    }

}
