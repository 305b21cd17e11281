/*
 * Holds one room's record as an immutable value behind getters and converts it to and from
 * ContentValues keyed by the rooms table column names. The nested Builder is the only way to
 * create one. newBuilder() starts empty with privacy preset to "public", newBuilder(ContentValues)
 * reads a row, and newBuilder(RoomData) copies an existing room through its getters. MAP feeds the
 * cursor's current row through newBuilder(ContentValues), and toValues writes the fields back out
 * under the same keys.
 */
package com.renrivik.hipstor.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;

import rx.functions.Func1;

/**
 * Stores generic Room data.
 */
public class RoomData extends BaseData {

    /**
     * These keys are shared by newBuilder(ContentValues), MAP and toValues. Some constant names
     * differ from their strings: COL_LAST_ACTIVE_DATE is last_active and COL_CREATED_ON is
     * created.
     */
    public static final String TABLE_NAME = "rooms";
    public static final String COL_ID = "id";
    public static final String COL_GROUP_ID = "group_id";
    public static final String COL_OWNER_ID = "owner_id";
    public static final String COL_NAME = "name";
    public static final String COL_NORMALIZED_NAME = "normalized_name";
    public static final String COL_TOPIC = "topic";
    public static final String COL_PRIVACY = "privacy";
    public static final String COL_GUEST_URL = "guest_url";
    public static final String COL_LAST_ACTIVE_DATE = "last_active";
    public static final String COL_CREATED_ON = "created";
    public static final String COL_AVATAR_URL = "avatar_url";
    public static final String COL_JID = "jid";
    public static final String COL_VERSION = "version";

    /**
     * Initial capacity for the ContentValues made in toValues; it is only a size hint, and
     * ContentValues grows as entries are added.
     */
    private static final int ROOM_DATA_VALUE_COUNT = 12;

    /**
     * Maps the cursor's current row without moving it. Every column is copied under its name and
     * read back by newBuilder(ContentValues), so a query whose column names differ from the COL_
     * strings leaves string fields null and fails on a missing int or long key.
     */
    public static final Func1<Cursor, RoomData> MAP = new Func1<Cursor, RoomData>() {
        @Override
        public RoomData call(Cursor cursor) {
            ContentValues values = new ContentValues(cursor.getColumnCount());
            DatabaseUtils.cursorRowToContentValues(cursor, values);
            return newBuilder(values).build();
        }
    };

    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * getAsInteger and getAsLong return boxed values that the int and long setters unbox. A
     * missing or null id, group_id, owner_id, last_active or created therefore throws
     * NullPointerException. A missing privacy key passes null to privacy(), which replaces the
     * "public" default.
     */
    public static Builder newBuilder(ContentValues values) {
        return new Builder()
                .id(values.getAsInteger(COL_ID))
                .groupId(values.getAsInteger(COL_GROUP_ID))
                .ownerId(values.getAsInteger(COL_OWNER_ID))
                .name(values.getAsString(COL_NAME))
                .normalizedName(values.getAsString(COL_NORMALIZED_NAME))
                .topic(values.getAsString(COL_TOPIC))
                .privacy(values.getAsString(COL_PRIVACY))
                .guestUrl(values.getAsString(COL_GUEST_URL))
                .lastActiveDate(values.getAsLong(COL_LAST_ACTIVE_DATE))
                .createdOn(values.getAsLong(COL_CREATED_ON))
                .avatarUrl(values.getAsString(COL_AVATAR_URL))
                .jid(values.getAsString(COL_JID))
                .version(values.getAsString(COL_VERSION));
    }

    /**
     * Copies all thirteen fields through the getters, giving a builder that reproduces
     * otherRoomData until a setter changes something.
     */
    public static Builder newBuilder(RoomData otherRoomData) {
        return new Builder()
                .id(otherRoomData.getId())
                .groupId(otherRoomData.getGroupId())
                .ownerId(otherRoomData.getOwnerId())
                .name(otherRoomData.getName())
                .normalizedName(otherRoomData.getNormalizedName())
                .topic(otherRoomData.getTopic())
                .privacy(otherRoomData.getPrivacy())
                .guestUrl(otherRoomData.getGuestUrl())
                .lastActiveDate(otherRoomData.getLastActiveDate())
                .createdOn(otherRoomData.getCreatedOn())
                .avatarUrl(otherRoomData.getAvatarUrl())
                .jid(otherRoomData.getJid())
                .version(otherRoomData.getVersion());
    }

    /**
     * Private and final, assigned only by the constructor and read through the getters below.
     */
    private final int id;
    private final int groupId;
    private final int ownerId;
    private final String name;
    private final String normalizedName;
    private final String topic;
    private final String privacy;
    private final String guestUrl;
    private final long lastActiveDate;
    private final long createdOn;
    private final String avatarUrl;
    private final String jid;
    private final String version;

    /**
     * Called only from Builder.build. It copies the current builder values, so later changes to
     * the builder leave this room unchanged.
     */
    private RoomData(Builder builder) {
        this.id = builder.id;
        this.groupId = builder.groupId;
        this.ownerId = builder.ownerId;
        this.name = builder.name;
        this.normalizedName = builder.normalizedName;
        this.topic = builder.topic;
        this.privacy = builder.privacy;
        this.guestUrl = builder.guestUrl;
        this.lastActiveDate = builder.lastActiveDate;
        this.createdOn = builder.createdOn;
        this.avatarUrl = builder.avatarUrl;
        this.jid = builder.jid;
        this.version = builder.version;
    }

    public int getId() {
        return id;
    }

    public int getGroupId() {
        return groupId;
    }

    public int getOwnerId() {
        return ownerId;
    }

    public String getName() {
        return name;
    }

    public String getNormalizedName() {
        return normalizedName;
    }

    public String getTopic() {
        return topic;
    }

    public String getPrivacy() {
        return privacy;
    }

    public String getGuestUrl() {
        return guestUrl;
    }

    public long getLastActiveDate() {
        return lastActiveDate;
    }

    public long getCreatedOn() {
        return createdOn;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getJid() {
        return jid;
    }

    public String getVersion() {
        return version;
    }

    /**
     * Writes all thirteen fields through the getters. Null strings become null entries, and ints
     * and longs are boxed.
     */
    @Override
    public ContentValues toValues() {
        ContentValues cv = new ContentValues(ROOM_DATA_VALUE_COUNT);
        cv.put(COL_ID, getId());
        cv.put(COL_GROUP_ID, getGroupId());
        cv.put(COL_OWNER_ID, getOwnerId());
        cv.put(COL_NAME, getName());
        cv.put(COL_NORMALIZED_NAME, getNormalizedName());
        cv.put(COL_TOPIC, getTopic());
        cv.put(COL_PRIVACY, getPrivacy());
        cv.put(COL_GUEST_URL, getGuestUrl());
        cv.put(COL_LAST_ACTIVE_DATE, getLastActiveDate());
        cv.put(COL_CREATED_ON, getCreatedOn());
        cv.put(COL_AVATAR_URL, getAvatarUrl());
        cv.put(COL_JID, getJid());
        cv.put(COL_VERSION, getVersion());
        return cv;
    }

    /**
     * Debug text; unlike the one in MessageData, string values here are unquoted, so a null field
     * prints as null.
     */
    @Override
    public String toString() {
        return "RoomData{" +
               "id=" + id +
               ", groupId=" + groupId +
               ", ownerId=" + ownerId +
               ", name=" + name +
               ", normalizedName=" + normalizedName +
               ", topic=" + topic +
               ", privacy=" + privacy +
               ", guestUrl=" + guestUrl +
               ", lastActiveDate=" + lastActiveDate +
               ", createdOn=" + createdOn +
               ", avatarUrl=" + avatarUrl +
               ", jid=" + jid +
               ", version=" + version +
               "}";
    }

    /**
     * A mutable, chainable holder in which privacy is the only field that does not start at the
     * Java default.
     */
    public static final class Builder {
        private int id;
        private int groupId;
        private int ownerId;
        private String name;
        private String normalizedName;
        private String topic;
        /**
         * Used when privacy() is never called: newBuilder().name("x").build() yields privacy
         * "public", while an explicit privacy(null) clears it.
         */
        private String privacy = "public";
        private String guestUrl;
        private long lastActiveDate;
        private long createdOn;
        private String avatarUrl;
        private String jid;
        private String version;

        /**
         * Private so builders come only from the newBuilder factories.
         */
        private Builder() {}

        public Builder id(int id) {
            this.id = id;
            return this;
        }

        public Builder groupId(int groupId) {
            this.groupId = groupId;
            return this;
        }

        public Builder ownerId(int ownerId) {
            this.ownerId = ownerId;
            return this;
        }

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder normalizedName(String normalizedName) {
            this.normalizedName = normalizedName;
            return this;
        }

        public Builder topic(String topic) {
            this.topic = topic;
            return this;
        }

        public Builder privacy(String privacy) {
            this.privacy = privacy;
            return this;
        }

        public Builder guestUrl(String guestUrl) {
            this.guestUrl = guestUrl;
            return this;
        }

        public Builder lastActiveDate(long lastActiveDate) {
            this.lastActiveDate = lastActiveDate;
            return this;
        }

        public Builder createdOn(long createdOn) {
            this.createdOn = createdOn;
            return this;
        }

        public Builder avatarUrl(String avatarUrl) {
            this.avatarUrl = avatarUrl;
            return this;
        }

        public Builder jid(String jid) {
            this.jid = jid;
            return this;
        }

        public Builder version(String version) {
            this.version = version;
            return this;
        }

        /**
         * Each call returns a new, independent RoomData built from the current values.
         */
        public RoomData build() {
            return new RoomData(this);
        }
    }
}
