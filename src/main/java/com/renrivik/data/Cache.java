package com.renrivik.data;

import rx.Observable;

/**
 * A cache holds data in a place that is faster and easier to access.
 */
public interface Cache<K, V> {

    /**
     * @return the record associated with <code>key</code>, or an
     * empty observable if one doesn't exist.
     */
    Observable<V> get(K key);

    /**
     * Removes a key from the cache.
     */
    Observable<V> remove(K key);

    /**
     * Implemented by subclasses that can store values in memory.
     */
    interface Memory<K, V> extends Cache<K, V> {

        /**
         * Adds <code>emoticon</code> to the cache.
         *
         * @return <code>true</code> if put was successful
         */
        Observable<Boolean> put(K key, V emoticon);

    }

    /**
     * Implemented by subclasses that can store values on disk
     */
    interface Disk<K, V> extends Cache<K, V> {

        /**
         * Saves an emoticon to the file cache.
         *
         * @return <code>true</code> if put was successful
         */
        Observable<Boolean> put(K key, byte[] bytes);

    }

}
