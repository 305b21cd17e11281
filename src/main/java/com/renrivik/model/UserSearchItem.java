/*
 * Search result row for a user that can also be sent through an Android Parcel. It is built from a
 * User via createUserSearchItem or through the full constructor, which passes the jid through
 * JIDUtils.bare. Equality and hashing use that jid alone. writeToParcel and the Parcel constructor
 * must handle the same fields in the same order, encoding the two presence enums as text or as the
 * literal "null".
 */
package com.renrivik.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.renrivik.util.JIDUtils;

import org.jivesoftware.smack.packet.Presence;

public class UserSearchItem implements Parcelable, SearchResultListItem
{
    public String jid = null;
    public String title = null;
    public String normalizedTitle = null;
    public Presence.Type presenceType;
    public Presence.Mode presenceMode;
    public String mobile;
    public String resource;
    public String photoURL;
    public String availabilityText;
    public boolean autoJoin;

    /**
     * CREATOR is the static field Android looks up to rebuild instances from a Parcel.
     */
    public static final Parcelable.Creator<UserSearchItem> CREATOR = new Parcelable.Creator<UserSearchItem>()
    {
        @Override
        public UserSearchItem createFromParcel(Parcel in)
        {
            return new UserSearchItem(in);
        }

        @Override
        public UserSearchItem[] newArray(int size)
        {
            return new UserSearchItem[size];
        }
    };

    public UserSearchItem(Parcel in)
    {
        jid = in.readString();
        title = in.readString();
        normalizedTitle = in.readString();

        String tempType = in.readString();
        // The literal "null" written by writeToParcel maps back to a null enum. Any other text is
        // decoded with valueOf, which needs an exact constant name and otherwise throws
        // IllegalArgumentException.
        presenceType = "null".equals(tempType) ? null : Presence.Type.valueOf(tempType);

        String tempMode = in.readString();
        presenceMode = "null".equals(tempMode) ? null : Presence.Mode.valueOf(tempMode);

        mobile = in.readString();
        resource = in.readString();
        photoURL = in.readString();
        availabilityText = in.readString();
        // autoJoin travels as a single byte, 1 for true and 0 for false.
        autoJoin = in.readByte() != 0;

    }

    public UserSearchItem(final String jid, final String title, final String normalizedTitle,
                          final Presence.Type presenceType, final Presence.Mode presenceMode, final String mobile,
                          final String resource, final boolean autoJoin, final String photoURL,
                          final String availabilityText)
    {
        // Only this constructor applies JIDUtils.bare, so items built here compare and hash on the
        // reduced form.
        this.jid = JIDUtils.bare(jid);
        this.title = title;
        this.normalizedTitle = normalizedTitle;
        this.presenceType = presenceType;
        this.presenceMode = presenceMode;
        this.mobile = mobile;
        this.resource = resource;
        this.autoJoin = autoJoin;
        this.photoURL = photoURL;
        this.availabilityText = availabilityText;
    }

    public static UserSearchItem createUserSearchItem(User user, boolean autoJoin)
    {
        // The User's show value fills presenceMode.
        return new UserSearchItem(user.jid, user.displayName, user.normalizedDisplayName, user.presenceType, user.show,
                                  user.mobile, user.resource, autoJoin, user.photoUrl, user.getAvailabilityText());
    }

    @Override
    public boolean equals(Object o)
    {
        boolean isEqual = false;
        if (!(o instanceof UserSearchItem))
        {
            isEqual = false;
        }
        else
        {
            final UserSearchItem other = (UserSearchItem) o;
            // Two items with the same jid are equal even if their title or presence differ, which
            // decides how they deduplicate in sets and maps.
            isEqual = jid.equals(other.jid);
        }

        return isEqual;
    }

    @Override
    public int hashCode()
    {
        return jid.hashCode();
    }

    @Override
    public String getNormalizedTitle()
    {
        return normalizedTitle;
    }

    @Override
    public int getType()
    {
        return SearchResultListItem.USER_TYPE;
    }

    @Override
    public String getTitle()
    {
        return title;
    }

    public String getAvailabilityText()
    {
        return availabilityText;
    }

    @Override
    public String getJid()
    {
        return jid;
    }

    @Override
    public boolean getAutoJoin()
    {
        return autoJoin;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags)
    {
        out.writeString(jid);
        out.writeString(title);
        out.writeString(normalizedTitle);
        // The enums are written as text so that a null value can be carried as the string "null",
        // which the Parcel constructor reads back.
        out.writeString(presenceType == null ? "null" : presenceType.toString());
        out.writeString(presenceMode == null ? "null" : presenceMode.toString());
        out.writeString(mobile);
        out.writeString(resource);
        out.writeString(photoURL);
        out.writeString(availabilityText);
        out.writeByte((byte) (autoJoin ? 1 : 0));
    }
}
