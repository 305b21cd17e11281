/*
 * Base for caches that store raw bytes under a string key and use a pluggable decoder to turn them
 * into values of type T.
 */
package com.renrivik.data;

import java.io.InputStream;

public abstract class LocalCache<T> {
    /**
     * Set by each subclass's constructor or through setDecoder.
     */
    IDecoder _decoder;

    public void setDecoder(IDecoder decoder) {_decoder = decoder;}

    public interface IDecoder<T> {
        T decode(String key, byte[] source);
    }

    abstract public T get(String key);
    abstract public boolean put(byte[] source, String key);
    abstract public void clear();
    abstract public InputStream getByteStream(String key);
}
