/*
 * Immutable model of a group holding an integer id, a name and two version strings, converted to
 * and from database rows through ContentValues. MAP copies the current cursor row and hands it to
 * newBuilder. toValues writes back under the same four keys, including the id, so stored values
 * round-trip unchanged.
 */
package com.renrivik.hipstor.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;

import rx.functions.Func1;

public class GroupData extends BaseData {

  /**
   * Public, unlike the other column names, so code outside this class can name the id column.
   */
  public static final String COL_ID = "id";

  private static final String COL_NAME = "name";
  private static final String COL_ROSTER_VERSION = "roster_version";
  private static final String COL_EMOTICON_VERSION = "emoticon_version";

  public static final Func1<Cursor, GroupData> MAP = new Func1<Cursor, GroupData>() {
    @Override public GroupData call(Cursor cursor) {
      ContentValues cv = new ContentValues(cursor.getColumnCount());
      DatabaseUtils.cursorRowToContentValues(cursor, cv);
      return newBuilder(cv).build();
    }
  };

  private final int id;
  private final String name;
  private final String rosterVersion;
  private final String emoticonVersion;

  private GroupData(Builder builder) {
    id = builder.id;
    name = builder.name;
    rosterVersion = builder.rosterVersion;
    emoticonVersion = builder.emoticonVersion;
  }

  public static Builder newBuilder() {
    return new Builder();
  }

  /**
   * id is read with getAsInteger and unboxed into the int setter, so a row with a null or missing
   * id throws NullPointerException. The three string columns simply become null when absent.
   */
  public static Builder newBuilder(ContentValues values) {
    return new Builder()
        .id(values.getAsInteger(COL_ID))
        .name(values.getAsString(COL_NAME))
        .rosterVersion(values.getAsString(COL_ROSTER_VERSION))
        .emoticonVersion(values.getAsString(COL_EMOTICON_VERSION));
  }

  /**
   * Copies all four fields, so a caller can, for example, change only rosterVersion and build a
   * new instance while the original stays as it was.
   */
  public static Builder newBuilder(GroupData groupData) {
    Builder builder = new Builder();
    builder.id = groupData.id;
    builder.name = groupData.name;
    builder.rosterVersion = groupData.rosterVersion;
    builder.emoticonVersion = groupData.emoticonVersion;
    return builder;
  }

  public int getId() {
    return id;
  }

  public String getName() {
    return name;
  }

  public String getRosterVersion() {
    return rosterVersion;
  }

  public String getEmoticonVersion() {
    return emoticonVersion;
  }

  @Override
  public ContentValues toValues() {
    ContentValues values = new ContentValues(2);
    values.put(COL_ID, id);
    values.put(COL_NAME, name);
    values.put(COL_ROSTER_VERSION, rosterVersion);
    values.put(COL_EMOTICON_VERSION, emoticonVersion);
    return values;
  }

  @Override
  public String toString() {
    return "GroupData{" +
        "id=" + id +
        ", name=" + name +
        ", rosterVersion=" + rosterVersion +
        ", emoticonVersion=" + emoticonVersion +
        '}';
  }

  /**
   * Fields stay at 0 and null until set. build copies them into a new instance, so one builder can
   * produce several.
   */
  public static final class Builder {
    private int id;
    private String name;
    private String rosterVersion;
    private String emoticonVersion;

    private Builder() {
    }

    public Builder id(int id) {
      this.id = id;
      return this;
    }

    public Builder name(String name) {
      this.name = name;
      return this;
    }

    public Builder rosterVersion(String rosterVersion) {
      this.rosterVersion = rosterVersion;
      return this;
    }

    public Builder emoticonVersion(String emoticonVersion) {
      this.emoticonVersion = emoticonVersion;
      return this;
    }

    public GroupData build() {
      return new GroupData(this);
    }
  }
}
