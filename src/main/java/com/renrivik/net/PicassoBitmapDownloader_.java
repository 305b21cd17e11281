/*
 * Lazily creates one shared PicassoBitmapDownloader bound to the application context and runs its
 * injection step before handing it out.
 */
package com.renrivik.net;

public final class PicassoBitmapDownloader_
        extends PicassoBitmapDownloader
{

    private static PicassoBitmapDownloader_ instance_;
    private android.content.Context context_;

    private PicassoBitmapDownloader_(android.content.Context context) {
        context_ = context;
    }

    public static PicassoBitmapDownloader_ getInstance_(android.content.Context context) {
        if (instance_ == null) {
            // The current view-change notifier is swapped out while the instance is built and
            // restored afterwards, so construction is not reported to whichever notifier was
            // active.
            org.androidannotations.api.view.OnViewChangedNotifier previousNotifier = org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new PicassoBitmapDownloader_(context.getApplicationContext());
            instance_.init_();
            org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        // Copies the context into the injected field first, because afterInject builds Picasso
        // from it.
        context = context_;
        afterInject();
    }

}
