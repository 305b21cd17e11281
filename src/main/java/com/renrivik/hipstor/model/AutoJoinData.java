/*
 * Immutable model with three fields, jid, group id and user id, converted to and from database
 * rows through ContentValues. MAP copies the cursor's current row into ContentValues and feeds it
 * to the builder. toValues writes the same three column keys back, so a row read and then written
 * keeps all three values.
 */
package com.renrivik.hipstor.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;

import rx.functions.Func1;

public class AutoJoinData extends BaseData {

  private static final int AUTOJOIN_VALUE_COUNT = 3;

  public static final String COL_JID = "jid";
  public static final String COL_GROUP = "group_id";
  public static final String COL_USER_ID = "user_id";

  /**
   * Copies whatever columns the query returned, but only jid, group_id and user_id are used.
   */
  public static final Func1<Cursor, AutoJoinData> MAP = new Func1<Cursor, AutoJoinData>() {
    @Override public AutoJoinData call(Cursor cursor) {
      ContentValues cv = new ContentValues(cursor.getColumnCount());
      DatabaseUtils.cursorRowToContentValues(cursor, cv);
      return newBuilder(cv).build();
    }
  };

  private final String jid;
  private final String group;
  private final int userId;

  private AutoJoinData(AutoJoinData.Builder builder) {
    jid = builder.jid;
    group = builder.group;
    userId = builder.userId;
  }

  public static Builder newBuilder() {
    return new Builder();
  }

  /**
   * getAsInteger returns an Integer that is unboxed into userID's int, so a row without a user_id
   * value throws NullPointerException. A missing jid or group_id just gives null.
   */
  public static Builder newBuilder(ContentValues values) {
    return new Builder()
        .jid(values.getAsString(COL_JID))
        .userID(values.getAsInteger(COL_USER_ID))
        .group(values.getAsString(COL_GROUP));
  }

  /**
   * Copies every field so a caller can change one value and build a new instance.
   */
  public static Builder newBuilder(AutoJoinData autoJoinData) {
    Builder builder = new Builder();
    builder.jid = autoJoinData.jid;
    builder.group = autoJoinData.group;
    builder.userId = autoJoinData.userId;
    return builder;
  }

  public String getJid() {
    return jid;
  }

  public String getGroup() {
    return group;
  }

  public int getUserId() {
    return userId;
  }

  @Override public ContentValues toValues() {
    // The capacity matches the three columns put below.
    ContentValues values = new ContentValues(AUTOJOIN_VALUE_COUNT);
    values.put(COL_JID, jid);
    values.put(COL_GROUP, group);
    values.put(COL_USER_ID, userId);
    return values;
  }

  @Override public String toString() {
    return "AutoJoinData{" +
        "jid=" + jid +
        ", group=" + group +
        ", userId=" + userId +
        '}';
  }

  public static final class Builder {
    private String jid;
    private String group;
    private int userId;

    private Builder() {
    }

    public Builder jid(String jid) {
      this.jid = jid;
      return this;
    }

    public Builder group(String group) {
      this.group = group;
      return this;
    }

    public AutoJoinData.Builder userID(int userId) {
      this.userId = userId;
      return this;
    }

    public AutoJoinData build() {
      return new AutoJoinData(this);
    }
  }
}
