package com.renrivik.renderEngine;

/**
 * A simple cache interface
 */
public interface Cache<K,V> {

     /**
     * Returns the value associated with the key
     *
     * @param k the key to look for
     * @return the value, if present
     */
    public V get(K k);

    /**
     * Puts a value into the cache associated with the key
     *
     * @param k the key to put in
     * @param v the value to put in
     * @return the value returned by the implementation
     */
    public V put(K k, V v);

    /**
     * Evicts everything in the cache
     */
    public void evictAll();

    /**
     * Returns the size of the cache
     */
    public int size();

    /**
     * Deletes an existing mapping
     */
    public V remove(K key);

}
