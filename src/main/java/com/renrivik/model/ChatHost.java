/*
 * Abstract base for anything that can be a chat target, holding id, jid and name, with subclasses
 * defining the search id and subtitle. Identity rests on the jid alone: equals and hashCode ignore
 * name and id, and objects of different concrete classes are never equal. Parceling writes jid,
 * name and id in that order, and the protected Parcel constructor reads them back in the same
 * order, so subclasses add their own fields after these.
 */
package com.renrivik.model;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Base class enabling a Model to be a Chatable Host.
 */
@SuppressLint("ParcelCreator")
public abstract class ChatHost implements Parcelable {
    public final String jid;
    public final String name;
    public final int id;

    public ChatHost(int id, String jid, String name) {
        this.jid = jid;
        this.name = name;
        this.id = id;
    }

    /**
     * Returns the name unless a subclass overrides it with other autocomplete text.
     */
    public String getAutocompleteName() {
        return name;
    }

    @SuppressWarnings("all")
    @Override
    public int hashCode() {
        // A null jid hashes to 31; a non-null one hashes to 31 plus the jid's hash, so hosts that
        // equals treats as equal share a hash.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((jid == null) ? 0 : jid.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // The exact class check means two different subclasses with the same jid are never equal.
        if (getClass() != obj.getClass()) {
            return false;
        }

        ChatHost other = (ChatHost) obj;
        if (jid == null) {
            if (other.jid != null) {
                return false;
            }
        } else if (!jid.equals(other.jid)) {
            return false;
        }

        return true;
    }

    @Override
    public String toString() {
        return String.format("ChatHost {jid = %s, name = %s}", jid, name);
    }

    public abstract String getSearchId();

    public abstract CharSequence getSubtitle();

    /**
     * The order jid, name, id must match the Parcel constructor below; changing one side alone
     * misreads the parcel.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(jid);
        dest.writeString(name);
        dest.writeInt(id);

    }

    /**
     * Child classes should use this from within a Parcel Constructor
     */
    protected ChatHost(Parcel dest) {
        jid = dest.readString();
        name = dest.readString();
        id = dest.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

}
