/*
 * Immutable model with five fields: group id, path, shortcut, width and height. MAP copies the
 * cursor's current row into ContentValues and passes it to newBuilder. toValues writes back under
 * the same five column keys, so a value read and then written keeps every field. The copying
 * newBuilder lets a caller change some fields and build a new instance while the original stays as
 * it was.
 */
package com.renrivik.hipstor.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;

import rx.functions.Func1;

public class EmoticonData extends BaseData {

  private static final int  EMOTICON_DATA_VALUE_COUNT = 5;
  private static final String COL_GROUP_ID = "group_id";
  private static final String COL_PATH = "path";
  private static final String COL_SHORTCUT = "shortcut";
  private static final String COL_WIDTH = "width";
  private static final String COL_HEIGHT = "height";

  /**
   * Needs the cursor already positioned on a row, since it never moves the cursor itself.
   */
  public static final Func1<Cursor, EmoticonData> MAP = new Func1<Cursor, EmoticonData>() {
    @Override public EmoticonData call(Cursor cursor) {
      ContentValues cv = new ContentValues(cursor.getColumnCount());
      DatabaseUtils.cursorRowToContentValues(cursor, cv);
      return newBuilder(cv).build();
    }
  };


  private final int groupId;
  private final String path;
  private final String shortcut;
  private final int width;
  private final int height;

  public static Builder newBuilder() {
    return new Builder();
  }

  /**
   * group_id, width and height come back as Integer and are unboxed into int setters, so a null or
   * absent value in any of them throws NullPointerException. A missing path or shortcut becomes
   * null.
   */
  public static Builder newBuilder(ContentValues values) {
    return new Builder()
        .groupId(values.getAsInteger(COL_GROUP_ID))
        .path(values.getAsString(COL_PATH))
        .shortcut(values.getAsString(COL_SHORTCUT))
        .width(values.getAsInteger(COL_WIDTH))
        .height(values.getAsInteger(COL_HEIGHT));
  }

  public static Builder newBuilder(EmoticonData data) {
    return new Builder()
        .groupId(data.groupId)
        .path(data.path)
        .shortcut(data.shortcut)
        .width(data.width)
        .height(data.height);
  }

  private EmoticonData(Builder builder) {
    this.groupId = builder.groupId;
    this.path = builder.path;
    this.shortcut = builder.shortcut;
    this.width = builder.width;
    this.height = builder.height;
  }

  public int getGroupId() {
    return groupId;
  }

  public String getPath() {
    return path;
  }

  public String getShortcut() {
    return shortcut;
  }

  public int getWidth() {
    return width;
  }

  public int getHeight() {
    return height;
  }

  @Override public ContentValues toValues() {
    // The capacity matches the five columns put below.
    ContentValues values = new ContentValues(EmoticonData.EMOTICON_DATA_VALUE_COUNT);
    values.put(COL_GROUP_ID, groupId);
    values.put(COL_PATH, path);
    values.put(COL_SHORTCUT, shortcut);
    values.put(COL_WIDTH, width);
    values.put(COL_HEIGHT, height);
    return values;
  }

  @Override public String toString() {
    return "EmoticonData{" +
        ", groupId=" + groupId +
        ", path='" + path + '\'' +
        ", shortcut='" + shortcut + '\'' +
        ", width=" + width +
        ", height=" + height +
        '}';
  }

  /**
   * Unset fields default to 0 for the ints and null for the strings. build can be called more than
   * once, each time making a new instance from the current values.
   */
  public static class Builder {
    private int groupId;
    private String path;
    private String shortcut;
    private int width;
    private int height;

    private Builder() {
    }

    public Builder groupId(int groupId) {
      this.groupId = groupId;
      return this;
    }

    public Builder path(String path) {
      this.path = path;
      return this;
    }

    public Builder shortcut(String shortcut) {
      this.shortcut = shortcut;
      return this;
    }

    public Builder width(int width) {
      this.width = width;
      return this;
    }

    public Builder height(int height) {
      this.height = height;
      return this;
    }

    public EmoticonData build() {
      return new EmoticonData(this);
    }
  }
}
