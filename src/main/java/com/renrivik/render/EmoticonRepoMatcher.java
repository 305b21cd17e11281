/*
 * EmoticonMatcher variant that places an emoticon span only when the matched text is a shortcut
 * known to the emoticon repository, on both the synchronous and the asynchronous path. Matches
 * that fail the lookup stay as plain text in the builder. After injection it hands the injected
 * EmoticonDrawableLoader to the superclass as its provider, so that step must follow field
 * injection.
 */
package com.renrivik.render;

import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;

import com.renrivik.data.EmoticonDrawableLoader;
import com.renrivik.data.ImageCache;
import com.renrivik.net.OkHttpBinaryDownloader;
import com.renrivik.renderEngine.BinaryDownloader;
import com.renrivik.renderEngine.Cache;
import com.renrivik.renderEngine.matchers.EmoticonMatcher;
import com.renrivik.repositories.EmoticonRepository;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;

@EBean(scope = EBean.Scope.Singleton)
public class EmoticonRepoMatcher extends EmoticonMatcher {

    @Bean
    EmoticonRepository emoticonRepo;

    @Bean(OkHttpBinaryDownloader.class)
    BinaryDownloader downloader;

    @Bean(EmoticonDrawableLoader.class)
    EmoticonMatcher.EmoticonProvider emoticonProvider;

    @Bean(ImageCache.class)
    Cache<String, byte[]> cache;

    public EmoticonRepoMatcher() {
        super();
    }

    @Override
    public void setSpanInMatchSync(SpannableStringBuilder ssb, int start, int end,
                                   String group, Drawable.Callback hostView) {
        // Unknown shortcuts return without touching ssb, so the range start..end keeps its
        // original text.
        if (emoticonExists(group)) {
            super.setSpanInMatchSync(ssb, start, end, group, hostView);
        }
    }

    @Override
    public void setSpanInMatchAsync(SpannableStringBuilder ssb, int start, int end,
                                    String emoticon, Drawable.Callback hostView) {
        if (emoticonExists(emoticon)) {
            super.setSpanInMatchAsync(ssb, start, end, emoticon, hostView);
        }
    }

    /**
     * The matched string is passed unchanged, so the check is only as broad as the repository's
     * containsShortcut.
     */
    protected boolean emoticonExists(String emoticon) {
        return emoticonRepo.containsShortcut(emoticon);
    }

    @AfterInject
    public void afterInject() {
        // Runs after emoticonProvider is set, because an earlier call would give the superclass a
        // null provider.
        setEmoticonProvider(emoticonProvider);
    }
}
