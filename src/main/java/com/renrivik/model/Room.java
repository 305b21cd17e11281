/*
 * Immutable chatroom model built only through its Builder or read back from a Parcel. It adds
 * privacy, archive state, guest URL, last activity, owner, topic, version and an accent-free name
 * to the id, JID and name held by ChatHost. newBuilder(Room) copies a room so callers can change
 * fields and build a new instance. writeToParcel and the Parcel constructor must read and write
 * the fields in the same order after the superclass part.
 */
package com.renrivik.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

import org.apache.commons.lang3.StringUtils;

/**
 * Model object representing a chatroom.
 */
public class Room extends ChatHost {

    public final String privacy;
    public final boolean archived;
    public final String guestUrl;
    public final Date lastActive;
    public final int ownerId;
    public final String topic;
    public final String version;
    public final String normalizedName;

    /**
     * Id, JID and name go to ChatHost first; the remaining fields come straight from the builder.
     */
    private Room(Builder builder) {
        super(builder.id, builder.jid, builder.name);
        this.privacy = builder.privacy;
        this.archived = builder.archived;
        this.guestUrl = builder.guestUrl;
        this.lastActive = builder.lastActive;
        this.ownerId = builder.ownerId;
        this.topic = builder.topic;
        this.version = builder.version;
        // When no normalized name was given, it is derived from the name with accents removed,
        // e.g. "Café Team" becomes "Cafe Team". A null name stays null.
        if (builder.normalizedName == null) {
            this.normalizedName = StringUtils.stripAccents(this.name);
        }
        else {
            this.normalizedName = builder.normalizedName;
        }
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * Copies every field except normalizedName, so build() derives it again from the (possibly
     * changed) name unless normalizedName(...) is called on the copy.
     */
    public static Builder newBuilder(final Room room) {
        Builder builder = new Builder();
        builder.jid = room.jid;
        builder.name = room.name;
        builder.id = room.id;
        builder.archived = room.archived;
        builder.guestUrl = room.guestUrl;
        builder.lastActive = room.lastActive;
        builder.ownerId = room.ownerId;
        builder.privacy = room.privacy;
        builder.topic = room.topic;
        builder.version = room.version;
        return builder;
    }

    public boolean isPublic() {
        // Only the exact lowercase value "public" counts; a null privacy gives false.
        return "public".equals(privacy);
    }

    public boolean isPrivate() {
        // Both "private" and "secret" count as private. A null or unknown privacy value makes
        // isPublic and isPrivate both false.
        return "private".equals(privacy) || "secret".equals(privacy);
    }

    @Override
    public CharSequence getSubtitle() {
        return topic;
    }

    @Override
    public String toString() {
        return name;
    }

    @Override
    public String getSearchId() {
        // Prefixes the numeric id, e.g. id 42 gives "rid-42".
        return "rid-" + Integer.toString(id);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // ChatHost writes its fields first; the order below must match the reads in Room(Parcel).
        super.writeToParcel(dest, flags);
        dest.writeString(this.version);
        dest.writeByte(this.archived ? (byte) 1 : (byte) 0);
        dest.writeString(this.guestUrl);
        // A null lastActive is written as -1, which the Parcel constructor turns back into null.
        dest.writeLong(this.lastActive != null ? this.lastActive.getTime() : -1);
        dest.writeInt(this.ownerId);
        dest.writeString(this.privacy);
        dest.writeString(this.topic);
        dest.writeString(this.normalizedName);
    }

    public static final Parcelable.Creator<Room> CREATOR = new Parcelable.Creator<Room>() {
        public Room createFromParcel(Parcel source) {
            return new Room(source);
        }

        public Room[] newArray(int size) {
            return new Room[size];
        }
    };

    /**
     * Reads in exactly the order writeToParcel wrote. Any field added to one side must be added at
     * the same position on the other.
     */
    protected Room(Parcel in) {
        super(in);
        this.version = in.readString();
        this.archived = in.readByte() != 0;
        this.guestUrl = in.readString();
        long tmpLastActive = in.readLong();
        // -1 restores a null date; any other value, including 0, becomes a Date.
        this.lastActive = tmpLastActive == -1 ? null : new Date(tmpLastActive);
        this.ownerId = in.readInt();
        this.privacy = in.readString();
        this.topic = in.readString();
        this.normalizedName = in.readString();
    }

    /**
     * Mutable holder for Room fields. Unset ints are 0, archived is false, and unset references
     * are null until build().
     */
    public static final class Builder {
        private String jid;
        private String name;
        private int id;
        private String normalizedName;
        private String privacy;
        private boolean archived;
        private String guestUrl;
        private Date lastActive;
        private int ownerId;
        private String topic;
        private String version;

        private Builder() {
        }

        public Builder jid(String jid) {
            this.jid = jid;
            return this;
        }

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder id(int id) {
            this.id = id;
            return this;
        }

        public Builder archived(boolean archived) {
            this.archived = archived;
            return this;
        }

        public Builder guestUrl(String guestUrl) {
            this.guestUrl = guestUrl;
            return this;
        }

        public Builder lastActive(Date lastActive) {
            this.lastActive = lastActive;
            return this;
        }

        public Builder ownerId(int ownerId) {
            this.ownerId = ownerId;
            return this;
        }

        public Builder privacy(String privacy) {
            this.privacy = privacy;
            return this;
        }

        public Builder topic(String topic) {
            this.topic = topic;
            return this;
        }

        public Builder normalizedName(String normalizedName) {
            this.normalizedName = normalizedName;
            return this;
        }

        public Builder version(String version) {
            this.version = version;
            return this;
        }

        public Room build() {
            return new Room(this);
        }
    }
}
