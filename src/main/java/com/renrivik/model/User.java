/*
 * Immutable chat user model built through its Builder or read back from a Parcel. It adds idle
 * time, display and mention names, profile fields, timezone and version to the id, JID and name
 * held by ChatHost. Display name and normalized display name get fallbacks at construction.
 * newBuilder(User) copies every field so a changed copy can be built. FakeUser makes a minimal
 * user from just a name, mention name and JID.
 */
package com.renrivik.model;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.format.DateFormat;

import com.renrivik.util.time.DateUtils;

import java.util.Calendar;
import java.util.TimeZone;

import org.apache.commons.lang3.StringUtils;

public class User extends ChatHost {

    private static final String TAG = "User";

    public final long idleSeconds;
    public final String displayName;
    public final String normalizedDisplayName;
    public final String lastName;
    public final String mentionName;
    public final String resource;
    public final String type;
    public final String email;
    public final String timezone;
    public final String title;
    public final String photoUrl;
    public final String version;

    protected User(Builder builder) {
        super(builder.id, builder.jid, builder.name);
        this.idleSeconds = builder.idleSeconds;
        // An empty or null display name falls back to the name, e.g. name "Ana Lee" with no
        // display name gives "Ana Lee".
        if(StringUtils.isEmpty(builder.displayName)) {
            this.displayName = builder.name;
        }
        else {
            this.displayName = builder.displayName;
        }

	    // The fallback strips accents from the name, not from the display name. A null name leaves
	    // it null.
	    if (builder.normalizedDisplayName == null) {
		    this.normalizedDisplayName = StringUtils.stripAccents(this.name);
	    } else {
		    this.normalizedDisplayName = builder.normalizedDisplayName;
	    }
	    this.lastName = builder.lastName;
        this.mentionName = builder.mentionName;
        this.resource = builder.resource;
        this.type = builder.type;
        this.email = builder.email;
        this.timezone = builder.timezone;
        this.title = builder.title;
        this.photoUrl = builder.photoUrl;
        this.version = builder.version;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * Copies every field, including displayName and normalizedDisplayName, so changing only name
     * on the copy keeps the old derived values.
     */
    public static Builder newBuilder(final User user) {
        final Builder builder = new Builder();
        builder.id = user.id;
        builder.jid = user.jid;
        builder.name = user.name;
        builder.idleSeconds = user.idleSeconds;
        builder.displayName = user.displayName;
        builder.normalizedDisplayName = user.normalizedDisplayName;
        builder.lastName = user.lastName;
        builder.mentionName = user.mentionName;
        builder.resource = user.resource;
        builder.type = user.type;
        builder.email = user.email;
        builder.timezone = user.timezone;
        builder.title = user.title;
        builder.photoUrl = user.photoUrl;
        builder.version = user.version;
        return builder;
    }

    @Override
    public String toString() {
        return name;
    }

    @Override
    public String getAutocompleteName() {
        // Name followed by the mention handle, e.g. "Ana Lee (@ana)". A null mention name prints
        // as "null".
        return String.format("%s (@%s)", name, mentionName);
    }

    @Override
    public CharSequence getSubtitle() {
        return title;
    }

    @Override
    public String getSearchId() {
        // Prefixes the id, e.g. id 7 gives "uid-7".
        return "uid-" + id;
    }

    /*
     * Return current user time
     */
    public String getTimeStr() {
        // Uses the user's timezone when set and the device default otherwise. TimeZone.getTimeZone
        // returns GMT for an id it does not know.
        Calendar calendar = timezone != null ? Calendar.getInstance(TimeZone.getTimeZone(timezone)) : Calendar.getInstance();
        // The pattern comes from the "Ejm" skeleton, with "h:mm a" given as the alternative
        // pattern.
        return DateFormat.format(DateUtils.getBestDateTimePattern("Ejm", "h:mm a"), calendar).toString();
    }

    public boolean hasProfileInfo() {
        // True when a title is set, or when both a photo URL and a timezone are set; either alone
        // without a title gives false.
        return (StringUtils.isNotEmpty(photoUrl) &&  StringUtils.isNotEmpty(timezone)) || StringUtils.isNotEmpty(title);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // ChatHost writes its fields first; the order below must match the reads in User(Parcel).
        super.writeToParcel(dest, flags);
        dest.writeLong(this.idleSeconds);
        dest.writeString(this.displayName);
        dest.writeString(this.normalizedDisplayName);
        dest.writeString(this.lastName);
        dest.writeString(this.mentionName);
        dest.writeString(this.resource);
        dest.writeString(this.type);
        dest.writeString(this.email);
        dest.writeString(this.timezone);
        dest.writeString(this.title);
        dest.writeString(this.photoUrl);
        dest.writeString(this.version);
    }

    public static final Parcelable.Creator<User> CREATOR = new Parcelable.Creator<User>() {
        public User createFromParcel(Parcel source) {
            return new User(source);
        }

        public User[] newArray(int size) {
            return new User[size];
        }
    };

    /**
     * Reads back in exactly the order writeToParcel wrote. Fields added on one side must be added
     * at the same position on the other.
     */
    protected User(Parcel in) {
        super(in);
        this.idleSeconds = in.readLong();
        this.displayName = in.readString();
        this.normalizedDisplayName = in.readString();
        this.lastName = in.readString();
        this.mentionName = in.readString();
        this.resource = in.readString();
        this.type = in.readString();
        this.email = in.readString();
        this.timezone = in.readString();
        this.title = in.readString();
        this.photoUrl = in.readString();
        this.version = in.readString();
    }

    @SuppressLint("ParcelCreator")
    public static class FakeUser extends User {
        public FakeUser(String name, String mentionName, String jid) {
            super(User.newBuilder().id(0).jid(jid).name(name).mentionName(mentionName));
        }
    }

    /**
     * Mutable holder for User fields; unset numbers are 0 and unset references null until build().
     */
    public static final class Builder {
        private String jid;
        private String name;
        private long idleSeconds;
        private String displayName;
        private String normalizedDisplayName;
        private String lastName;
        private String mentionName;
        private String resource;
        private String type;
        private String email;
        private String timezone;
        private String title;
        private String photoUrl;
        private int id;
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

        public Builder idleSeconds(long idleSeconds) {
            this.idleSeconds = idleSeconds;
            return this;
        }

        public Builder displayName(String displayName) {
            this.displayName = displayName;
            return this;
        }

        public Builder normalizedDisplayName(String normalizedDisplayName) {
            this.normalizedDisplayName = normalizedDisplayName;
            return this;
        }

        public Builder lastName(String lastName) {
            this.lastName = lastName;
            return this;
        }

        public Builder mentionName(String mentionName) {
            this.mentionName = mentionName;
            return this;
        }

        public Builder resource(String resource) {
            this.resource = resource;
            return this;
        }

        public Builder type(String type) {
            this.type = type;
            return this;
        }

        public Builder email(String email) {
            this.email = email;
            return this;
        }

        public Builder timezone(String timezone) {
            this.timezone = timezone;
            return this;
        }

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public Builder photoUrl(String photoUrl) {
            this.photoUrl = photoUrl;
            return this;
        }

        public Builder id(int id) {
            this.id = id;
            return this;
        }

        public Builder version(String version) {
            this.version = version;
            return this;
        }

        public User build() {
            return new User(this);
        }
    }
}
