/*
 * Pairs a numeric id with a version string, orders pairs by id, and reads them from a Cursor row
 * that holds id and version columns.
 */
package com.renrivik.hipstor.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;

import java.util.Locale;

import rx.functions.Func1;

public class VersionIDPair implements Comparable<VersionIDPair> {
  public String version;
  public int id;

  public VersionIDPair(int id, String version) {
    this.version = version;
    this.id = id;
  }

  @Override
  public int compareTo(VersionIDPair another) {
    // Sorts by id in ascending order and ignores version: ids 3 and 7 give -4, so the pair with id
    // 3 comes first.
    return this.id - another.id;
  }

  @Override
  public String toString() {
    // With id 42 and version "7" this gives "42:7", in ASCII digits whatever the locale.
    return String.format(Locale.US, "%d:%s", this.id, this.version);
  }

  /**
   * Reads the cursor's current row without moving it; the id column must be present and non-null
   * because it is unboxed into an int.
   */
  public static final Func1<Cursor, VersionIDPair> MAP = new Func1<Cursor, VersionIDPair>() {
    @Override
    public VersionIDPair call(Cursor cursor) {
      ContentValues values = new ContentValues(cursor.getColumnCount());
      DatabaseUtils.cursorRowToContentValues(cursor, values);
      VersionIDPair pair = new VersionIDPair(values.getAsInteger("id"), values.getAsString("version"));
      return pair;
    }
  };
}
