/*
 * Keeps emoticon bytes in a shared in-memory byte cache and decodes them into drawables through an
 * EmoticonDecoder each time they are read.
 */
package com.renrivik.data;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.renrivik.renderEngine.Cache;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;

@EBean(scope = EBean.Scope.Singleton)
public class EmoticonMemoryCache extends LocalCache<Drawable> {

    /**
     * Set by the generated subclass to the ImageCache singleton, after this constructor has run.
     */
    @Bean(ImageCache.class)
    Cache<String, byte[]> _cache;


    public EmoticonMemoryCache(Context ctx) {
        _decoder = new EmoticonDecoder(ctx);
    }

    public Drawable get(String key) {
        Drawable drawable = null;
        // Only raw bytes are stored, so every hit is decoded again.
        byte[] bytes = _cache.get(key);
        if (bytes != null) {
            drawable = (Drawable)_decoder.decode(key, bytes);
        }

        return drawable;
    }

    public InputStream getByteStream(String key) {
        byte[] bytes = _cache.get(key);
        return bytes != null ? new ByteArrayInputStream(bytes, 0, bytes.length) : null;
    }

    public boolean put(byte[] source, String key) {
        boolean success = false;
        // A null key or null bytes leave the cache untouched and make put return false.
        if (key != null && source != null) {
            _cache.put(key, source);
            success = true;
        }

        return success;
    }

    public void clear() {
        _cache.evictAll();
    }
}
