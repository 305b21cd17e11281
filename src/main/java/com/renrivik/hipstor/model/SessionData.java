/*
 * Holds one immutable row of session data: user identity, profile text, tokens with their
 * expirations, and two flags. Instances are made only through Builder, which is filled field by
 * field, from ContentValues keyed by the COL_ constants, or by copying another SessionData; build
 * then hands the builder to the private constructor. toValues writes the same columns back into
 * ContentValues, and MAP turns the current Cursor row into an instance by way of the ContentValues
 * path. The column names are therefore the shared contract between reading and writing.
 */
package com.renrivik.hipstor.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;

import rx.functions.Func1;

public class SessionData extends BaseData {
  /**
   * Column keys shared by newBuilder(ContentValues) and toValues; renaming one changes both the
   * key read from a row and the key written, so it must still match the table's column.
   */
  public static final String COL_ACTIVE = "active";
  public static final String COL_USER_ID = "user_id";
  public static final String COL_GROUP_ID = "group_id";
  public static final String COL_NAME = "name";
  public static final String COL_MENTION_NAME = "mention_name";
  public static final String COL_EMAIL = "email";
  public static final String COL_TITLE = "title";
  public static final String COL_PHOTO = "photo_url";
  public static final String COL_REFRESH_TOKEN = "refresh_token";
  public static final String COL_ADD_LIVE_ID = "add_live_id";
  public static final String COL_OAUTH_TOKEN = "oauth_token";
  public static final String COL_OAUTH_EXPIRATION = "oauth_expiration";
  public static final String COL_XMPP_AUTH_TOKEN = "xmpp_auth_token";
  public static final String COL_XMPP_AUTH_EXPIRATION = "xmpp_auth_expiration";
  public static final String COL_JID = "jid";
  public static final String COL_TIME_FORMAT = "time_format_24_hour";
  public static final String COL_TYPE = "type";

  /**
   * Initial capacity for the ContentValues built in toValues, equal to the 17 columns it puts;
   * adding a field means adding a put there as well.
   */
  public static final int SESSION_DATA_VALUE_COUNT = 17;

  /**
   * These fields are final and set once in the private constructor, so an instance never changes;
   * to alter one value, copy it with newBuilder(SessionData), set the field and build again.
   */
  public final int userId;
  public final int groupId;
  public final int type;
  public final String refreshToken;
  public final String xmppAuthToken;
  public final long xmppAuthExpiration;
  public final long oAuthExpiration;
  public final long addLiveId;
  public final String oauthToken;
  public final String jid;
  public final String name;
  public final String mentionName;
  public final String email;
  public final String title;
  public final String photoUrl;
  public final boolean isTimeFormat24Hours;
  public final boolean isActive;

  public static Builder newBuilder() {
    return new Builder();
  }

  /**
   * Reads each field by its COL_ key. Every integer and long column must be present and non-null,
   * because getAsInteger and getAsLong return boxed values that are unboxed into the primitive
   * setters, and a null throws NullPointerException. Each flag is true only when its stored
   * integer is exactly 1, so 0, 2 or any other number gives false.
   */
  public static Builder newBuilder(ContentValues values) {
    return new Builder()
        .userId(values.getAsInteger(COL_USER_ID))
        .groupId(values.getAsInteger(COL_GROUP_ID))
        .type(values.getAsInteger(COL_TYPE))
        .refreshToken(values.getAsString(COL_REFRESH_TOKEN))
        .xmppAuthToken(values.getAsString(COL_XMPP_AUTH_TOKEN))
        .xmppAuthExpiration(values.getAsLong(COL_XMPP_AUTH_EXPIRATION))
        .oAuthExpiration(values.getAsLong(COL_OAUTH_EXPIRATION))
        .addLiveId(values.getAsLong(COL_ADD_LIVE_ID))
        .oauthToken(values.getAsString(COL_OAUTH_TOKEN))
        .jid(values.getAsString(COL_JID))
        .name(values.getAsString(COL_NAME))
        .mentionName(values.getAsString(COL_MENTION_NAME))
        .email(values.getAsString(COL_EMAIL))
        .title(values.getAsString(COL_TITLE))
        .photoUrl(values.getAsString(COL_PHOTO))
        .isActive(values.getAsInteger(COL_ACTIVE) == 1)
        .isTimeFormat24Hours(values.getAsInteger(COL_TIME_FORMAT) == 1);
  }

  /**
   * A null model yields an empty Builder, whose build gives userId, groupId and type of 0, all
   * strings null, all longs 0 and both flags false. Otherwise all 17 fields are copied, so the
   * result equals the source until a setter is called.
   */
  public static Builder newBuilder(SessionData model) {
    if (model == null) {
      return new Builder();
    }
    return new Builder()
        .userId(model.userId)
        .groupId(model.groupId)
        .type(model.type)
        .refreshToken(model.refreshToken)
        .xmppAuthToken(model.xmppAuthToken)
        .xmppAuthExpiration(model.xmppAuthExpiration)
        .oAuthExpiration(model.oAuthExpiration)
        .addLiveId(model.addLiveId)
        .oauthToken(model.oauthToken)
        .jid(model.jid)
        .name(model.name)
        .mentionName(model.mentionName)
        .email(model.email)
        .title(model.title)
        .photoUrl(model.photoUrl)
        .isTimeFormat24Hours(model.isTimeFormat24Hours)
        .isActive(model.isActive);
  }

  /**
   * Mutable holder whose setters each return this, so calls can be chained; unset fields keep the
   * Java defaults of 0, null and false. Its private constructor means a Builder is only obtained
   * through the newBuilder overloads.
   */
  public static final class Builder {
    private int userId;
    private int groupId;
    private int type;
    private String refreshToken;
    private String xmppAuthToken;
    private long xmppAuthExpiration;
    private long oAuthExpiration;
    private long addLiveId;
    private String oauthToken;
    private String jid;
    private String name;
    private String mentionName;
    private String email;
    private String title;
    private String photoUrl;
    private boolean isTimeFormat24Hours;
    private boolean isActive;

    private Builder() {
    }

    public Builder userId(int val) {
      userId = val;
      return this;
    }

    public Builder groupId(int val) {
      groupId = val;
      return this;
    }

    public Builder type(int val) {
      type = val;
      return this;
    }

    public Builder refreshToken(String val) {
      refreshToken = val;
      return this;
    }

    public Builder xmppAuthToken(String val) {
      xmppAuthToken = val;
      return this;
    }

    public Builder xmppAuthExpiration(long val) {
      xmppAuthExpiration = val;
      return this;
    }

    public Builder oAuthExpiration(long val) {
      oAuthExpiration = val;
      return this;
    }

    public Builder addLiveId(long val) {
      addLiveId = val;
      return this;
    }

    public Builder oauthToken(String val) {
      oauthToken = val;
      return this;
    }

    public Builder jid(String val) {
      jid = val;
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
      photoUrl = val;
      return this;
    }

    public Builder isTimeFormat24Hours(boolean val) {
      isTimeFormat24Hours = val;
      return this;
    }

    public Builder isActive(boolean val) {
      isActive = val;
      return this;
    }

    /**
     * Each call makes a new SessionData from the builder's current values, so one builder can
     * produce several instances that differ by the fields set between calls.
     */
    public SessionData build() {
      return new SessionData(this);
    }
  }

  private SessionData(Builder builder) {
    userId = builder.userId;
    groupId = builder.groupId;
    type = builder.type;
    refreshToken = builder.refreshToken;
    xmppAuthToken = builder.xmppAuthToken;
    xmppAuthExpiration = builder.xmppAuthExpiration;
    oAuthExpiration = builder.oAuthExpiration;
    addLiveId = builder.addLiveId;
    oauthToken = builder.oauthToken;
    jid = builder.jid;
    name = builder.name;
    mentionName = builder.mentionName;
    email = builder.email;
    title = builder.title;
    photoUrl = builder.photoUrl;
    isTimeFormat24Hours = builder.isTimeFormat24Hours;
    isActive = builder.isActive;
  }

  @Override
  public ContentValues toValues() {
    // Writes all 17 fields. Null strings are stored as null values under their keys rather than
    // left out, and the two booleans are put as Boolean objects.
    ContentValues values = new ContentValues(SESSION_DATA_VALUE_COUNT);
    values.put(COL_USER_ID, userId);
    values.put(COL_GROUP_ID, groupId);
    values.put(COL_TYPE, type);
    values.put(COL_REFRESH_TOKEN, refreshToken);
    values.put(COL_XMPP_AUTH_TOKEN, xmppAuthToken);
    values.put(COL_XMPP_AUTH_EXPIRATION, xmppAuthExpiration);
    values.put(COL_OAUTH_EXPIRATION, oAuthExpiration);
    values.put(COL_ADD_LIVE_ID, addLiveId);
    values.put(COL_OAUTH_TOKEN, oauthToken);
    values.put(COL_JID, jid);
    values.put(COL_NAME, name);
    values.put(COL_MENTION_NAME, mentionName);
    values.put(COL_EMAIL, email);
    values.put(COL_TITLE, title);
    values.put(COL_PHOTO, photoUrl);
    values.put(COL_TIME_FORMAT, isTimeFormat24Hours);
    values.put(COL_ACTIVE, isActive);
    return values;
  }

  /**
   * Compares all 17 fields: the primitives first with !=, then each string null-safely, where two
   * nulls count as equal and null against a non-null value does not. A subclass instance never
   * equals a SessionData because the classes must match exactly.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o)
      return true;
    if (o == null || getClass() != o.getClass())
      return false;

    SessionData that = (SessionData) o;

    if (userId != that.userId)
      return false;
    if (groupId != that.groupId)
      return false;
    if (type != that.type)
      return false;
    if (xmppAuthExpiration != that.xmppAuthExpiration)
      return false;
    if (oAuthExpiration != that.oAuthExpiration)
      return false;
    if (addLiveId != that.addLiveId)
      return false;
    if (isTimeFormat24Hours != that.isTimeFormat24Hours)
      return false;
    if (isActive != that.isActive)
      return false;
    if (refreshToken != null ? !refreshToken.equals(that.refreshToken) : that.refreshToken != null) {
      return false;
    }
    if (xmppAuthToken != null ? !xmppAuthToken.equals(that.xmppAuthToken) : that.xmppAuthToken != null) {
      return false;
    }
    if (oauthToken != null ? !oauthToken.equals(that.oauthToken) : that.oauthToken != null) {
      return false;
    }
    if (jid != null ? !jid.equals(that.jid) : that.jid != null) {
      return false;
    }
    if (name != null ? !name.equals(that.name) : that.name != null) {
      return false;
    }
    if (mentionName != null ? !mentionName.equals(that.mentionName) : that.mentionName != null) {
      return false;
    }
    if (email != null ? !email.equals(that.email) : that.email != null) {
      return false;
    }
    if (title != null ? !title.equals(that.title) : that.title != null) {
      return false;
    }
    return !(photoUrl != null ? !photoUrl.equals(that.photoUrl) : that.photoUrl != null);

  }

  /**
   * Combines the same 17 fields as equals in a multiply-by-31 chain, so equal objects give equal
   * hashes. Each long is folded to an int by XORing its high half into its low half: 4294967301
   * (high word 1, low word 5) becomes 1 ^ 5 = 4. Null strings add 0, and the booleans add 1 or 0.
   */
  @Override
  public int hashCode() {
    int result = userId;
    result = 31 * result + groupId;
    result = 31 * result + type;
    result = 31 * result + (refreshToken != null ? refreshToken.hashCode() : 0);
    result = 31 * result + (xmppAuthToken != null ? xmppAuthToken.hashCode() : 0);
    result = 31 * result + (int) (xmppAuthExpiration ^ (xmppAuthExpiration >>> 32));
    result = 31 * result + (int) (oAuthExpiration ^ (oAuthExpiration >>> 32));
    result = 31 * result + (int) (addLiveId ^ (addLiveId >>> 32));
    result = 31 * result + (oauthToken != null ? oauthToken.hashCode() : 0);
    result = 31 * result + (jid != null ? jid.hashCode() : 0);
    result = 31 * result + (name != null ? name.hashCode() : 0);
    result = 31 * result + (mentionName != null ? mentionName.hashCode() : 0);
    result = 31 * result + (email != null ? email.hashCode() : 0);
    result = 31 * result + (title != null ? title.hashCode() : 0);
    result = 31 * result + (photoUrl != null ? photoUrl.hashCode() : 0);
    result = 31 * result + (isTimeFormat24Hours ? 1 : 0);
    result = 31 * result + (isActive ? 1 : 0);
    return result;
  }

  @Override
  public String toString() {
    return "SessionData{" +
        "userId=" + userId +
        ", groupId=" + groupId +
        ", type=" + type +
        ", refreshToken='" + refreshToken + '\'' +
        ", xmppAuthToken='" + xmppAuthToken + '\'' +
        ", xmppAuthExpiration=" + xmppAuthExpiration +
        ", oAuthExpiration=" + oAuthExpiration +
        ", addLiveId=" + addLiveId +
        ", oauthToken='" + oauthToken + '\'' +
        ", jid='" + jid + '\'' +
        ", name='" + name + '\'' +
        ", mentionName='" + mentionName + '\'' +
        ", email='" + email + '\'' +
        ", title='" + title + '\'' +
        ", photoUrl='" + photoUrl + '\'' +
        ", isTimeFormat24Hours=" + isTimeFormat24Hours +
        ", isActive=" + isActive +
        '}';
  }

  /**
   * Maps the row the Cursor currently points at and does not move the cursor, so the caller must
   * position it first. cursorRowToContentValues copies every column of that row, storing non-blob
   * columns as strings, which the getAs conversions in newBuilder then turn into numbers.
   */
  public static final Func1<Cursor, SessionData> MAP = new Func1<Cursor, SessionData>() {
    @Override
    public SessionData call(Cursor cursor) {
      ContentValues values = new ContentValues(cursor.getColumnCount());
      DatabaseUtils.cursorRowToContentValues(cursor, values);
      return SessionData.newBuilder(values).build();
    }
  };
}
