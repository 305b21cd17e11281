/*
 * Keeps a set of items of one type plus a version string, and saves them as JSON with Jackson in
 * the user directory. setUserId drops the current store and calls restore, which loads the file.
 * The add, remove and replace methods change only memory until persist writes the file. A null
 * store means nothing has been loaded, and getStore creates an empty one the first time it is
 * needed.
 */
package com.renrivik;

import android.util.Log;

import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class LocalStorage<T> {

  private static final String TAG = "LocalStorage";
  private RenriVikApplication app;
  private final String fileName;
  /**
   * Built once so that Jackson reads the file as a VersionedStore whose items are of the given
   * class, not untyped maps.
   */
  private final JavaType javaType;
  private String userId;
  private boolean isRestored = false;

  private final ObjectMapper objectMapper = new ObjectMapper();

  public LocalStorage(RenriVikApplication app, String fileName, Class<T> clazz) {
    this.app = app;
    this.fileName = fileName;
    JavaType versionStoreType = objectMapper.getTypeFactory().constructParametricType(
      VersionedStore.class,
      clazz
    );
    javaType = versionStoreType;
  }

  private VersionedStore<T> store;

  /**
   * Creating the store here lets callers add items before a file has been loaded, or when none
   * exists.
   */
  private VersionedStore<T> getStore() {
    if (store == null) {
      store = new VersionedStore<T>();
    }
    return store;
  }

  public Set<T> getItems() {
    // Returns the live set, so changes made to it are written by the next persist.
    return getStore().getItems();
  }

  public void clearItems() {
    getStore().clear();
  }

  public void addItem(T item) {
    getStore().add(item);
  }

  public void replaceItems(Collection<T> items) {
    // Clearing first leaves exactly the given items, with any duplicates merged by the set.
    getStore().clear();
    getStore().addAll(items);
  }

  public void removeItem(T item) {
    getStore().remove(item);
  }

  public int getEntryCount() {
    return getStore().size();
  }

  public String getVersion() {
    return getStore().getVersion();
  }

  public void setVersion(String ver) {
    getStore().setVersion(ver);
  }

  public void setUserId(String userId) {
    // A changed id discards the items in memory and loads from file, while the same id again does
    // nothing.
    if (!userId.equals(this.userId)) {
      this.userId = userId;
      this.store = null;
      this.isRestored = false;
      restore();
    }
  }

  public void restore() {

    if (isRestored) {
      return;
    }

    File file = getItemStorageFile();
    if (file.exists()) {
      try {
        store = objectMapper.readValue(file, javaType);
      } catch (Exception e) {
        Log.e(TAG, "Could not read item store from file", e);
        // A file that fails to parse is deleted so it is not read again.
        file.delete();
      }
    }

    // An empty restored store is dropped, and getStore later supplies a fresh one with an empty
    // version.
    if (store != null && store.size() == 0)
      store = null;

    isRestored = true;
  }

  public void persist() {
    // An empty store is not written; its file is deleted instead, so older items are not restored.
    if (getStore().size() > 0) {
      File file = getItemStorageFile();
      try {
        objectMapper.writeValue(file, store);
      } catch (Exception e) {
        Log.e(TAG, "Could not write item store to file", e);
      }
    } else {
      getItemStorageFile().delete();
    }
  }

  private File getItemStorageFile() {
    return new File(app.getUserDirectory(), fileName);
  }

  private static class VersionedStore<ITEM_TYPE> {

    private String version = "";
    /**
     * A HashSet, so items that are equal by equals and hashCode are kept once and their order is
     * not kept.
     */
    private Set<ITEM_TYPE> items = new HashSet<ITEM_TYPE>();
    
    public String getVersion() {
      return version;
    }

    public void clear() {
      items.clear();
    }

    public void add(ITEM_TYPE item) {
      items.add(item);
    }

    public void addAll(Collection<ITEM_TYPE> newItems) {
      items.addAll(newItems);
    }

    public void remove(Object item) {
      items.remove(item);
    }

    public int size() {
      return items.size();
    }

    public void setVersion(String version) {
      this.version = version;
    }

    public Set<ITEM_TYPE> getItems() {
      return items;
    }
  }

}
