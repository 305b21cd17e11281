/*
 * Keeps emoticon image bytes in a disk LRU cache under the app's cache directory and decodes them
 * into drawables on read. The constructor opens the cache and sets an EmoticonDecoder; put stores
 * raw bytes and get turns them back into a Drawable through that decoder. The other readers share
 * the same entry key, so put, get, getByteStream and clear all act on one directory.
 */
package com.renrivik.data;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.jakewharton.disklrucache.DiskLruCache;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;

import org.androidannotations.annotations.EBean;

@EBean(scope = EBean.Scope.Singleton)
public class EmoticonDiskCache extends LocalCache<Drawable> {
    private static final String TAG = "EmoticonDiskCache";

    /**
     * Stays null when opening fails, and get then returns null.
     */
    DiskLruCache _cache;

    public EmoticonDiskCache(Context ctx) {
        // The directory is named inside getCacheDir(), so the system may reclaim it when storage
        // is low.
        File file = new File(ctx.getCacheDir(), "emoticonCache");
        try {
            // app version 320012, one value per entry, 50 MB maximum size
            _cache = DiskLruCache.open(file, 320012, 1, 52428800L);
        } catch (Exception e) {
            Log.e(TAG, "Failed to create emoticon disk cache.", e);
        }

        // The decoder is set even if the cache failed to open.
        _decoder = new EmoticonDecoder(ctx);
    }

    public Drawable get(String key) {
        if (_cache == null) {
            return null;
        }

        try {
            Drawable drawable = null;

            // Entries are keyed by the decimal string of key.hashCode(), while the original key
            // still goes to the decoder.
            DiskLruCache.Snapshot snapshot = _cache.get(String.valueOf(key.hashCode()));
            if (snapshot != null) {
                InputStream inputStream = snapshot.getInputStream(0);
                if (inputStream != null) {
                    byte[] bytes = new byte[inputStream.available()];
                    inputStream.read(bytes);
                    inputStream.close();
                    drawable = (Drawable)_decoder.decode(key, bytes);
                }
            }

            // Null when there is no entry for the key.
            return drawable;
        } catch (Exception e) {
            // Read and decode failures both end here, so callers only ever see null.
            Log.w(TAG, String.format("Unable to read %s from disk cache.", key));
            return null;
        }
    }

    public InputStream getByteStream(String key) {
        DiskLruCache.Snapshot snapshot = null;
        try {
            snapshot = _cache.get(String.valueOf(key.hashCode()));
        } catch (Exception e) {
            Log.w(TAG, String.format("Failed to get byte stream for %s", key));
        }

        // Index 0 is the only value slot, since the cache was opened with one value per entry.
        return snapshot != null ? snapshot.getInputStream(0) : null;
    }

    public boolean put(byte[] source, String key) {
        if (_cache != null) {
            DiskLruCache.Editor editor = null;
            try {
                // If another edit on this entry is open, edit returns null; the exception that
                // follows is caught below and put returns false.
                editor = _cache.edit(String.valueOf(key.hashCode()));
                OutputStream stream = editor.newOutputStream(0);
                try {
                    stream.write(source);
                } finally {
                    // The stream is closed before commit so the written file is complete.
                    stream.close();
                }
                editor.commit();
                return true;
            } catch (Exception e) {
                Log.e(TAG, "Failed to write to emoticon cache.", e);
                if (editor != null) {
                    try {
                        // Abort discards the partly written value so no broken entry is left
                        // behind.
                        editor.abort();
                    } catch (Exception ignored) {
                    }
                }
            }
        }

        return false;
    }

    public void clear() {
        try {
            // This removes the whole cache directory and its entries, then opens an empty cache.
            File directory = _cache.getDirectory();
            long maxSize = _cache.getMaxSize();
            _cache.delete();
            // Reopened with the same version and value count, and with the size limit read before
            // the delete.
            _cache = DiskLruCache.open(directory, 320012, 1, maxSize);
        } catch (Exception e) {
            Log.e(TAG, "Failed to delete emoticon disk cache.");
        }
    }
}
