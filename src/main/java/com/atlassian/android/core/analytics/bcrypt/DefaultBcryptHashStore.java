/*
 * Keeps hashes keyed by email in a plain HashMap held only in memory, so every entry is lost with
 * the instance, and a repeated put for the same key replaces the earlier hash.
 */
package com.atlassian.android.core.analytics.bcrypt;

import java.util.HashMap;
import java.util.Map;

/**
 * Default implementation that uses an in memory map for storing hashes
 */
public class DefaultBcryptHashStore implements BcryptHashStore {

    private Map<String, String> map = new HashMap<>();

    @Override
    public void putHash(String email, String hash) {
        map.put(email, hash);
    }

    @Override
    public String getHash(String email) {
        // Returns null when nothing is stored for the key.
        return map.get(email);
    }

    @Override
    public void clear() {
        map.clear();
    }

    @Override
    public void clear(String email) {
        map.remove(email);
    }

}
