/*
 * Holds one immutable row of the users table, with its private fields read through getters. A
 * Builder is filled from ContentValues keyed by the COL_ constants, from another UserData, or
 * field by field, and build passes it to the private constructor. toValues writes the twelve
 * columns back under the same keys, and MAP rebuilds an instance from the Cursor's current row
 * through newBuilder(ContentValues).
 */
package com.renrivik.hipstor.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;

import rx.functions.Func1;

public class UserData extends BaseData {
  private static final int USER_VALUE_COUNT = 11;
  public static final String TABLE_NAME = "users";
  public static final String COL_ID = "id";
  public static final String COL_NAME = "name";
  public static final String COL_MENTION_NAME = "mention_name";
  public static final String COL_EMAIL = "email";
  public static final String COL_TITLE = "title";
  public static final String COL_PHOTO_URL = "photo_url";
  public static final String COL_TIMEZONE = "timezone";
  public static final String COL_IS_GUEST = "is_guest";
  public static final String COL_NORMALIZED_DISPLAY_NAME = "normalized_name";
  public static final String COL_NICKNAME = "nickname";
  public static final String COL_JID = "jid";
  public static final String COL_VERSION = "version";
  /**
   * Converts the row the cursor is on without moving it. Every column of that row is copied into
   * ContentValues and then read by name in newBuilder, so the query must at least supply the id
   * and is_guest columns, which are unboxed.
   */
  public static final Func1<Cursor, UserData> MAP = new Func1<Cursor, UserData>() {
    @Override
    public UserData call(Cursor cursor) {
      ContentValues values = new ContentValues(cursor.getColumnCount());
      DatabaseUtils.cursorRowToContentValues(cursor, values);
      return UserData.newBuilder(values).build();
    }
  };
  private final int id;
  private final String name;
  private final String nickname;
  private final String mentionName;
  private final String email;
  private final String title;
  private final String photoUrl;
  private final String timezone;
  private final boolean isGuest;
  private final String normalizedDisplayName;
  private final String jid;
  private final String version;

  public static Builder newBuilder() {
    return new Builder();
  }

  /**
   * id and is_guest must be present and non-null, since their boxed results are unboxed into
   * primitive setters; any string column may be absent and then stays null.
   */
  public static Builder newBuilder(ContentValues values) {
    return new Builder()
        .id(values.getAsInteger(COL_ID))
        .name(values.getAsString(COL_NAME))
        .mentionName(values.getAsString(COL_MENTION_NAME))
        .email(values.getAsString(COL_EMAIL))
        .title(values.getAsString(COL_TITLE))
        .photoUrl(values.getAsString(COL_PHOTO_URL))
        .timezone(values.getAsString(COL_TIMEZONE))
        .isGuest(values.getAsBoolean(COL_IS_GUEST))
        .normalizedDisplayName(values.getAsString(COL_NORMALIZED_DISPLAY_NAME))
        .nickname(values.getAsString(COL_NICKNAME))
        .jid(values.getAsString(COL_JID))
        .version(values.getAsString(COL_VERSION));
  }

  /**
   * Copies all twelve fields from model, so building right away gives an instance with the same
   * values.
   */
  public static Builder newBuilder(UserData model) {
    return new Builder()
        .id(model.id)
        .name(model.name)
        .mentionName(model.mentionName)
        .email(model.email)
        .title(model.title)
        .photoUrl(model.photoUrl)
        .timezone(model.timezone)
        .isGuest(model.isGuest)
        .normalizedDisplayName(model.normalizedDisplayName)
        .nickname(model.nickname)
        .jid(model.jid)
        .version(model.version);
  }

  /**
   * Setters return this for chaining, and unset fields keep 0, null or false. The photo URL is
   * held here as photo_url and copied into photoUrl by the UserData constructor.
   */
  public static final class Builder {
    private int id;
    private String name;
    private String mentionName;
    private String email;
    private String title;
    private String photo_url;
    private String timezone;
    private boolean isGuest;
    private String normalizedDisplayName;
    private String nickname;
    private String jid;
    private String version;

    private Builder() {
    }

    public Builder id(int val) {
      id = val;
      return this;
    }

    public Builder name(String val) {
      name = val;
      return this;
    }

    public Builder mentionName(String val) {
      mentionName = val;
      return this;
    }

    public Builder email(String val) {
      email = val;
      return this;
    }

    public Builder title(String val) {
      title = val;
      return this;
    }

    public Builder photoUrl(String val) {
      photo_url = val;
      return this;
    }

    public Builder timezone(String val) {
      timezone = val;
      return this;
    }

    public Builder isGuest(boolean val) {
      isGuest = val;
      return this;
    }

    public Builder normalizedDisplayName(String val) {
      normalizedDisplayName = val;
      return this;
    }

    public Builder nickname(String val) {
      nickname = val;
      return this;
    }

    public Builder jid(String val) {
      jid = val;
      return this;
    }

    public Builder version(String val) {
      version = val;
      return this;
    }

    public UserData build() {
      return new UserData(this);
    }
  }

  private UserData(Builder builder) {
    id = builder.id;
    name = builder.name;
    mentionName = builder.mentionName;
    email = builder.email;
    title = builder.title;
    photoUrl = builder.photo_url;
    timezone = builder.timezone;
    isGuest = builder.isGuest;
    normalizedDisplayName = builder.normalizedDisplayName;
    nickname = builder.nickname;
    jid = builder.jid;
    version = builder.version;
  }

  public int getId() {
    return id;
  }

  public String getName() {
    return name;
  }

  public String getNickname() {
    return nickname;
  }

  public String getMentionName() {
    return mentionName;
  }

  public String getEmail() {
    return email;
  }

  public String getTitle() {
    return title;
  }

  public String getPhotoUrl() {
    return photoUrl;
  }

  public String getTimezone() {
    return timezone;
  }

  public boolean isGuest() {
    return isGuest;
  }

  public String getJid() {
    return jid;
  }

  public String getNormalizedDisplayName() {
    return normalizedDisplayName;
  }

  public String getVersion() {
    return version;
  }

  @Override
  public ContentValues toValues() {
    // Writes all twelve columns under the same COL_ names that newBuilder reads. Null strings are
    // stored as null values, and isGuest is put as a Boolean.
    ContentValues values = new ContentValues(USER_VALUE_COUNT);
    values.put(COL_ID, id);
    values.put(COL_NAME, name);
    values.put(COL_MENTION_NAME, mentionName);
    values.put(COL_EMAIL, email);
    values.put(COL_TITLE, title);
    values.put(COL_PHOTO_URL, photoUrl);
    values.put(COL_TIMEZONE, timezone);
    values.put(COL_IS_GUEST, isGuest);
    values.put(COL_NORMALIZED_DISPLAY_NAME, normalizedDisplayName);
    values.put(COL_NICKNAME, nickname);
    values.put(COL_JID, jid);
    values.put(COL_VERSION, version);
    return values;
  }

  /**
   * Prints the fields without quotes, so a null string shows as null and cannot be told apart from
   * the text null.
   */
  @Override
  public String toString() {
    return "UserData{" +
        "id=" + id +
        ", name=" + name +
        ", nickname=" + nickname +
        ", mentionName=" + mentionName +
        ", email=" + email +
        ", title=" + title +
        ", photoUrl=" + photoUrl +
        ", timezone=" + timezone +
        ", isGuest=" + isGuest +
        ", normalizedDisplayName=" + normalizedDisplayName +
        ", jid=" + jid +
        ", version=" + version +
        '}';
  }
}
