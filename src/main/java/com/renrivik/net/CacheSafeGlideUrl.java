package com.renrivik.net;

import com.bumptech.glide.load.model.GlideUrl;

public class CacheSafeGlideUrl extends GlideUrl {

    private final String sourceUrl;

    public CacheSafeGlideUrl(String url) {
        super(url);
        sourceUrl = url;
    }

    // Cache by the URL without its query string, so changing tokens don't miss the cache.
    @Override
    public String getCacheKey() {
        final int tokenIndex = sourceUrl.indexOf('?');

        if (tokenIndex != -1) {
            return sourceUrl.substring(0, tokenIndex);
        }
        // A URL without '?' keeps Glide's default key.
        return super.getCacheKey();
    }
}
