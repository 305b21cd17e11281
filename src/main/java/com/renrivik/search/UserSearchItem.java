/*
 * Search entry for a user that can be sent through a Parcel. The constructor stores the result of
 * JIDUtils.bare as the jid and lowercases the normalized display name and mention name. It also
 * splits the name into whitespace tokens. writeToParcel and the Parcel constructor must use the
 * same order: status, jid, title, normalizedTitle, resource, photoURL, an autoJoin byte, then
 * mentionName. Equality and hash code depend only on jid.
 */
package com.renrivik.search;

import android.os.Parcel;
import android.os.Parcelable;

import com.renrivik.model.User;
import com.renrivik.model.UserStatus;
import com.renrivik.util.JIDUtils;

import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

public class UserSearchItem implements Parcelable, SearchResultListItem {
    public String jid = null;
    public String title = null;
    public String normalizedTitle = null;
    public String resource;
    public String photoURL;
    public String mentionName;
    public String normalizedMention;
    public boolean autoJoin;
    private String[] tokens;
    private final UserStatus status;

    @Override
    public String getNormalizedTitle() {
        return normalizedTitle;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getJid() {
        return jid;
    }

    public UserStatus getStatus() {
        return status;
    }

    @Override
    public int getType() {
        return USER_TYPE;
    }

    @Override
    public String[] getTokens() {
        return tokens;
    }

    @Override
    public String getSecondarySearchValue() {
        return normalizedMention;
    }

    @Override
    public boolean getAutoJoin() {
        return autoJoin;
    }

    public static UserSearchItem createUserSearchItem(UserStatus status, User record, boolean autoJoin) {
        return new UserSearchItem(
                record.jid,
                record.displayName,
                record.normalizedDisplayName,
                record.resource,
                autoJoin,
                record.photoUrl,
                record.mentionName,
                status);
    }

    protected UserSearchItem(Parcel in) {
        // Reads must follow the exact order of writeToParcel; any mismatch shifts every later
        // field.
        status = in.readParcelable(UserStatus.class.getClassLoader());
        jid = in.readString();
        title = in.readString();
        normalizedTitle = in.readString();
        resource = in.readString();
        photoURL = in.readString();
        // autoJoin is stored as a byte, 1 or 0, because it is written with writeByte.
        autoJoin = in.readByte() != 0;
        mentionName = in.readString();
        // Derived search fields are not parcelled; rebuild them.
        tokens = StringUtils.split(normalizedTitle);
        // The mention may arrive as null here, and this null check keeps normalizedMention null
        // rather than throwing.
        normalizedMention = mentionName == null ? null : mentionName.toLowerCase(Locale.getDefault());
    }

    public UserSearchItem(String jid, String displayName, String normalizedDisplayName, String resource, boolean autoJoin, String photoURL, String mentionName, UserStatus status) {
        this.jid = JIDUtils.bare(jid);
        this.title = displayName;
        // normalizedDisplayName and mentionName must be non-null, because toLowerCase is called on
        // both directly.
        this.normalizedTitle = normalizedDisplayName.toLowerCase(Locale.getDefault());
        this.tokens = StringUtils.split(this.normalizedTitle);
        this.resource = resource;
        this.autoJoin = autoJoin;
        this.photoURL = photoURL;
        this.mentionName = mentionName;
        this.normalizedMention = mentionName.toLowerCase(Locale.getDefault());
        this.status = status;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof UserSearchItem)) return false;
        // Items with the same stored jid are equal whatever their other fields, and objects of any
        // other type are never equal.
        return jid.equals(((UserSearchItem) other).jid);
    }

    @Override
    public int hashCode() {
        // Uses only jid, which keeps it consistent with equals.
        return jid.hashCode();
    }

    /**
     * Android finds this static CREATOR field to rebuild items from a Parcel.
     */
    public static final Creator<UserSearchItem> CREATOR = new Creator<UserSearchItem>() {
        @Override
        public UserSearchItem createFromParcel(Parcel in) {
            return new UserSearchItem(in);
        }

        @Override
        public UserSearchItem[] newArray(int size) {
            return new UserSearchItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int i) {
        // Derived fields such as tokens and normalizedMention are not written, because the reading
        // constructor rebuilds them.
        out.writeParcelable(status, 0);
        out.writeString(jid);
        out.writeString(title);
        out.writeString(normalizedTitle);
        out.writeString(resource);
        out.writeString(photoURL);
        out.writeByte((byte) (autoJoin ? 1 : 0));
        out.writeString(mentionName);
    }
}
