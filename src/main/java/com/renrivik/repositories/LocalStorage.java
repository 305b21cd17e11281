/*
 * Keeps a set of items in memory and saves it, with a version string, as one JSON file in a cache
 * folder. Callers change the in-memory VersionedStore through the add, remove and replace methods,
 * then call persist to write it. restore loads the file once, and runs again only after setUserId
 * sees a different user and resets. The store is created lazily by getStore, so a null store field
 * simply means empty. Gson reads and writes the whole store using the parameterized type built in
 * the constructor.
 */
package com.renrivik.repositories;

import com.atlassian.android.core.logging.Sawyer;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.Closeable;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.lang.reflect.Type;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Helper object that can persist a hashset of objects to local disk
 * <p/>
 * Stores items as JSON in the provided cache folder
 */
public class LocalStorage<T> {
    private final static String TAG = "LocalStorage";

    /**
     * Protected and not final, so the folder can change after construction; every file access
     * builds its path from the value at that moment.
     */
    protected File cacheDirectory;
    private final String fileName;
    private final Type javaType;
    /**
     * Used only to detect a change of user in setUserId; the file path is built from
     * cacheDirectory and fileName alone.
     */
    private String userId;

    /**
     * Makes restore a one-time load; only setUserId sets it back to false.
     */
    private boolean isRestored = false;
    /**
     * Null until first use, after a user change, or after an empty restore; reach it through
     * getStore so it is created when needed.
     */
    private VersionedStore<T> store;
    private final Gson gson = new Gson();


    /**
     * javaType is the store type parameterized by itemClass and is the type Gson reads and writes
     * the whole store as.
     */
    public LocalStorage(final File cacheDirectory, final String fileName, final Class<T> itemClass) {
        this.cacheDirectory = cacheDirectory;
        this.fileName = fileName;
        this.javaType = TypeToken.getParameterized(VersionedStore.class, itemClass).getType();
    }

    private VersionedStore<T> getStore() {
        if (store == null) {
            store = new VersionedStore<>();
        }
        return store;
    }

    /**
     * Get an unmodifiable copy of all saved items
     */
    public Set<T> getItems() {
        // Locks the store object, while the inner getItems also holds the set's own lock as it
        // copies it.
        synchronized (getStore()) {
            return getStore().getItems();
        }
    }

    /**
     * Delete all items from the storage
     */
    public void clearItems() {
        // Also resets the version to an empty string, then deletes the file so a later restore
        // finds nothing.
        getStore().clear();
        final File storage = getItemStorageFile();
        if (storage.exists()) {
            storage.delete();
        }
    }

    /**
     * Adds a single item to the storage
     */
    public boolean addItem(final T item) {
        return getStore().add(item);
    }

    public boolean addItems(final Collection<T> items) {
        return getStore().addAll(items);
    }

    public boolean contains(final T item) {
        return getStore().contains(item);
    }

    /**
     * Clearing and adding are two separate steps, so the version is reset to an empty string and a
     * reader in between may see an empty set.
     */
    public void replaceItems(final Collection<T> items) {
        getStore().clear();
        getStore().addAll(items);
    }

    /**
     * Removes a single item from the storage
     */
    public void removeItem(final T item) {
        getStore().remove(item);
    }

    public int getEntryCount() {
        return getStore().size();
    }

    public String getVersion() {
        return getStore().getVersion();
    }

    public void setVersion(String version) {
        getStore().setVersion(version);
    }

    public void setUserId(String userId) {
        // A null userId throws here; passing the same id again does nothing, so the store is not
        // reloaded.
        if (!userId.equals(this.userId)) {
            this.userId = userId;
            store = null; //starts with a clean store
            isRestored = false;
            restore();
        }
    }

    /**
     * Restores the persisted data from disk
     */
    public void restore() {
        if (isRestored) return;

        final File storage = getItemStorageFile();
        if (storage.exists()) {
            JsonReader reader = null;
            try {
                reader = new JsonReader(new FileReader(storage));
                // Replaces the in-memory store wholesale, so items added before restore are
                // dropped whenever the file exists and parses.
                store = gson.fromJson(reader, javaType);
                reader.close();
            } catch (Exception e) {
                Sawyer.e(TAG, e, "Could not read item store from file");
                // A file that cannot be parsed is deleted, so the next restore starts empty
                // instead of failing the same way.
                storage.delete();
            } finally {
                // Runs on both paths, so the reader is closed even when parsing throws.
                closeStream(reader);
            }
        }

        // An empty restored store is discarded, so getStore creates a fresh one with the default
        // empty version.
        if (store != null && store.size() == 0) {
            store = null;
        }
        isRestored = true;
    }

    /**
     * Persists the local cache of items to disk
     */
    public void persist() {
        // An empty store is not written; its file is deleted instead, so older items are not
        // restored.
        if (getStore().size() > 0) {
            final File storage = getItemStorageFile();
            JsonWriter writer = null;
            try {
                writer = new JsonWriter(new FileWriter(storage));
                // Uses the field directly; the size check above has already created it through
                // getStore. A failed write is only logged.
                gson.toJson(store, javaType, writer);
                writer.close();
            } catch (Exception e) {
                Sawyer.e(TAG, e, "Could not write item store to file");
            } finally {
                closeStream(writer);
            }
        } else {
            getItemStorageFile().delete();
        }
    }

    /**
     * Null-tolerant close for finally blocks; a close error is logged and swallowed, so it never
     * replaces the outcome of the read or write.
     */
    private void closeStream(final Closeable stream) {
        try {
            if (stream != null) {
                stream.close();
            }
        } catch (Exception e) {
            Sawyer.e(TAG, e, "Failed to close a LocalStorage stream");
        }
    }

    private File getItemStorageFile() {
        return new File(cacheDirectory, fileName);
    }

    /**
     * Gson writes and reads this class's two fields, version and items, as the JSON object in the
     * file.
     */
    private static class VersionedStore<ITEM_TYPE> {
        private String version = "";
        /**
         * Collections.synchronizedSet guards single calls, but copying the set iterates it and
         * needs the set's own lock, which getItems takes explicitly.
         */
        private final Set<ITEM_TYPE> items = Collections.synchronizedSet(new HashSet<ITEM_TYPE>());

        public String getVersion() {
            return version;
        }

        public void clear() {
            version = "";
            synchronized (items) {
                items.clear();
            }
        }

        public boolean add(final ITEM_TYPE item) {
            return items.add(item);
        }

        public boolean addAll(final Collection<ITEM_TYPE> items) {
            synchronized (this.items) {
                return this.items.addAll(items);
            }
        }

        public void remove(final ITEM_TYPE item) {
            items.remove(item);
        }

        public int size() {
            return items.size();
        }

        public void setVersion(String version) {
            this.version = version;
        }

        public boolean contains(final ITEM_TYPE item) {
            synchronized (items) {
                return items.contains(item);
            }
        }

        public Set<ITEM_TYPE> getItems() {
            synchronized (this.items) {
                // Returns a snapshot that cannot be modified; later adds and removes do not show
                // in it.
                return Collections.unmodifiableSet(new HashSet<>(this.items));
            }
        }
    }
}
