/*
 * Keeps one user's roster in memory and saves it as JSON with Jackson, in one file per user id, so
 * the entries and the roster version outlast the process. setUserId must be called with an id
 * before any entry method is used, because store stays null until restore loads or creates it.
 * Updates go through addEntry, which empties the map when a result with a new version arrives.
 * persist writes the map back and marks it to be reloaded on the next restore.
 */
package com.renrivik;

import android.util.Log;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.ObjectUtils;
import org.jivesoftware.smack.RosterStorage;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.RosterPacket;

public class LocalRosterStorage implements RosterStorage {

  private static final String TAG = "LocalRosterStorage";
  private final RenriVikApplication app;
  private final String fileName;
  private String userId;
  /**
   * Stops restore from reading the file again; setUserId and persist reset it.
   */
  private boolean isRestored = false;

  private final ObjectMapper objectMapper = new ObjectMapper();
  private RosterItemStore store;

  public LocalRosterStorage(RenriVikApplication app, String fileName) {
    this.app = app;
    this.fileName = fileName;
  }

  /**
   * A new id drops the old store and loads that user's file at once, while the same id again does
   * nothing; a null id throws NullPointerException from equals.
   */
  public void setUserId(String userId) {
    if (!userId.equals(this.userId)) {
      this.userId = userId;
      this.store = null;
      this.isRestored = false;
      restore();
    }
  }

  public void restore() {

    // With no user id there is no file name, so store is left as it is.
    if (isRestored || userId == null) {
      return;
    }

    File file = getRosterStorageFile();
    if (file.exists()) {
      try {
        store = objectMapper.readValue(file, RosterItemStore.class);
      } catch (Exception e) {
        Log.e(TAG, "Could not read roster store from file", e);
        // The unreadable file is deleted so later restores start empty instead of failing on it
        // again.
        file.delete();
      }
    }

    // Covers both a missing file and one that could not be read.
    if (store == null) {
      store = new RosterItemStore();
    }

    isRestored = true;
  }

  private File getRosterStorageFile() {
    // The user id is appended to the base name, so base "roster_" and id "u1" give the file
    // "roster_u1" in the user directory.
    return new File(app.getUserDirectory(), fileName + userId);
  }

  public void persist() {
    File file = getRosterStorageFile();
    try {
      objectMapper.writeValue(file, store);
    } catch (Exception e) {
      Log.e(TAG, "Could not write roster store to file", e);
    }
    // The next restore call reads the file again and replaces the store held in memory.
    isRestored = false;
  }

  @Override
  public List<RosterPacket.Item> getEntries() {
    return store.getAllItems();
  }

  public Collection<String> getJids() {
    // The map's live key set, so it reflects later changes to the roster.
    return store.getItemMap().keySet();
  }

  @Override
  public RosterPacket.Item getEntry(String bareJid) {
    return store.getItem(bareJid);
  }

  @Override
  public int getEntryCount() {
    return store.size();
  }

  @Override
  public String getRosterVersion() {
    return store.getVersion();
  }

  private void setRosterVersion(String ver) {
    store.setVersion(ver);
  }

  @Override
  public void addEntry(RosterPacket.Item item, String ver) {
    // ObjectUtils.equals treats two nulls as equal, so a null stored version and a null incoming
    // version count as unchanged.
    boolean rosterVersionChanged = !ObjectUtils.equals(getRosterVersion(), ver);

    // Only a result with a new version clears the map: with "5" stored, a result item at "6"
    // empties the map, is then added, and sets the version to "6".
    if (rosterVersionChanged && IQ.Type.RESULT.toString().equals(item.getIqType())) {
      store.clear();
    }

    store.putItem(item);

    setRosterVersion(ver);
  }

  @Override
  public void removeEntry(String bareJid) {
    store.removeItem(bareJid);
  }

  @Override
  public void updateLocalEntry(RosterPacket.Item item) {
    store.putItem(item);
  }

  public static class RosterItemStore {

    /**
     * Keyed by each item's user and created on first use; the LinkedHashMap keeps insertion order.
     */
    private Map<String,RosterPacket.Item> itemMap;
    private String version = "";

    public String getVersion() {
      return version;
    }

    public void setVersion(String version) {
      this.version = version;
    }

    public Map<String,RosterPacket.Item> getItemMap() {
      if (itemMap == null) itemMap = new LinkedHashMap<String,RosterPacket.Item>();
      return itemMap;
    }

    public int size() {
      return getItemMap().size();
    }

    public void setItemMap(Map<String, RosterPacket.Item> itemMap) {
      this.itemMap = itemMap;
    }

    public RosterPacket.Item getItem(String jid) {
      return getItemMap().get(jid);
    }

    public void putItem(RosterPacket.Item item) {
      // A second item for the same user replaces the first.
      getItemMap().put(item.getUser(), item);
    }

    public void removeItem(String jid) {
      getItemMap().remove(jid);
    }

    protected void clear() {
      getItemMap().clear();
    }

    public List<RosterPacket.Item> getAllItems() {
      // Returns a copy, so changing the returned list leaves the map untouched.
      return new ArrayList<RosterPacket.Item>(getItemMap().values());
    }
  }
}
