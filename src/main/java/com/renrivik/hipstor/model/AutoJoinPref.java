/*
 * Read-only pair of jid and name, built from the current cursor row through MAP. Any other columns
 * in the row are copied but ignored.
 */
package com.renrivik.hipstor.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;

import rx.functions.Func1;

public class AutoJoinPref {

  private static final String COL_JID = "jid";
  private static final String COL_NAME = "name";

  public static final Func1<Cursor, AutoJoinPref> MAP = new Func1<Cursor, AutoJoinPref>() {
    @Override public AutoJoinPref call(Cursor cursor) {
      ContentValues cv = new ContentValues(cursor.getColumnCount());
      DatabaseUtils.cursorRowToContentValues(cursor, cv);
      return new AutoJoinPref(cv);
    }
  };

  public final String jid;
  public final String name;

  public AutoJoinPref(String jid, String name) {
    this.jid = jid;
    this.name = name;
  }

  /**
   * getAsString gives null for a column absent from the row, so a query without jid or name still
   * builds, just with null fields.
   */
  private AutoJoinPref(ContentValues values) {
    this(values.getAsString(COL_JID), values.getAsString(COL_NAME));
  }
}
