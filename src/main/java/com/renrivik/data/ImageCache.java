/*
 * Wraps Android's LruCache as a byte-array cache whose limit is set from the device's per-app
 * memory class.
 */
package com.renrivik.data;

import android.app.ActivityManager;
import android.content.Context;
import android.util.LruCache;

import com.renrivik.renderEngine.Cache;

import org.androidannotations.annotations.EBean;

@EBean(scope = EBean.Scope.Singleton)
public class ImageCache implements Cache<String, byte[]> {

    LruCache<String, byte[]> _cache;

    public ImageCache(Context ctx) {
        ActivityManager actMgr = (ActivityManager)ctx.getSystemService(Context.ACTIVITY_SERVICE);
        int memClass = actMgr.getMemoryClass();

        // The memory class is given in megabytes, so the limit is a tenth of it in bytes. For
        // example, a class of 64 gives 1024*1024*64/10 = 6710886 bytes.
        int cacheSize = 1024 * 1024 * memClass / 10;
        _cache = new LruCache<String, byte[]>(cacheSize) {
            @Override
            protected int sizeOf(String key, byte[] value) {
                // Entries are weighed by their byte length, so the limit counts bytes rather than
                // entries.
                return value.length;
            }
        };
    }


    public byte[] get(String key) {
        // LruCache throws on a null key, so null keys are turned into null results here and in put
        // and remove.
        return key == null ? null : _cache.get(key);
    }

    public byte[] put(String key, byte[] value) {
        return key == null ? null : _cache.put(key, value);
    }

    public byte[] remove(String key) {
        return key == null ? null : _cache.remove(key);
    }

    public int size() {
        return _cache.size();
    }

    public void evictAll() {
        _cache.evictAll();
    }
}
