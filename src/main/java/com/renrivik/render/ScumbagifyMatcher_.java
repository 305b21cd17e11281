/*
 * Lazily creates one shared ScumbagifyMatcher on the application context, fills four fields from
 * their factories and then runs afterInject.
 */
package com.renrivik.render;

public final class ScumbagifyMatcher_
        extends ScumbagifyMatcher
{

    private static ScumbagifyMatcher_ instance_;
    private android.content.Context context_;

    private ScumbagifyMatcher_(android.content.Context context) {
        context_ = context;
    }

    public static ScumbagifyMatcher_ getInstance_(android.content.Context context) {
        if (instance_ == null) {
            org.androidannotations.api.view.OnViewChangedNotifier previousNotifier = org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new ScumbagifyMatcher_(context.getApplicationContext());
            instance_.init_();
            org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        emoticonProvider = com.renrivik.data.EmoticonDrawableLoader_.getInstance_(context_);
        // A fresh OkHttpBinaryDownloader is created here, separate from the one
        // EmoticonRepoMatcher_ obtains.
        downloader = com.renrivik.net.OkHttpBinaryDownloader_.getInstance_(context_);
        cache = com.renrivik.data.ImageCache_.getInstance_(context_);
        // emoticonRepo is set before afterInject, so that method sees every field assigned.
        emoticonRepo = com.renrivik.repositories.EmoticonRepository_.getInstance_(context_);
        afterInject();
    }

}
