/*
 * Lazily creates one shared EmoticonRepoMatcher on the application context, assigns its four
 * injected fields from their factories and then runs afterInject.
 */
package com.renrivik.render;

public final class EmoticonRepoMatcher_
        extends EmoticonRepoMatcher
{

    private static EmoticonRepoMatcher_ instance_;
    private android.content.Context context_;

    private EmoticonRepoMatcher_(android.content.Context context) {
        context_ = context;
    }

    public static EmoticonRepoMatcher_ getInstance_(android.content.Context context) {
        if (instance_ == null) {
            org.androidannotations.api.view.OnViewChangedNotifier previousNotifier = org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new EmoticonRepoMatcher_(context.getApplicationContext());
            instance_.init_();
            org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        // OkHttpBinaryDownloader_.getInstance_ returns a new object on each call, so this matcher
        // holds its own downloader rather than one shared with other matchers.
        downloader = com.renrivik.net.OkHttpBinaryDownloader_.getInstance_(context_);
        emoticonRepo = com.renrivik.repositories.EmoticonRepository_.getInstance_(context_);
        emoticonProvider = com.renrivik.data.EmoticonDrawableLoader_.getInstance_(context_);
        cache = com.renrivik.data.ImageCache_.getInstance_(context_);
        // Called last because it hands emoticonProvider, set above, to the superclass.
        afterInject();
    }

}
