/*
 * Gson model for one room entry in a room sync response. The JSON snake_case keys map onto
 * camelCase fields, and the owner is a nested RoomOwner.
 */
package com.renrivik.http.model;

import com.google.gson.annotations.SerializedName;

public class ChangedRoom {

    @SerializedName("id")
    public int id;

    /**
     * The room's XMPP JID, which Room also reads from the same xmpp_jid key.
     */
    @SerializedName("xmpp_jid")
    public String jid;

    @SerializedName("name")
    public String name;

    @SerializedName("privacy")
    public String privacy;

    @SerializedName("is_guest_accessible")
    public boolean isGuestAccessible;

    @SerializedName("guest_access_url")
    public String guestAccessURL;

    @SerializedName("is_archived")
    public boolean isArchived;

    /**
     * Kept as an opaque string, so no numeric comparison is made between versions.
     */
    @SerializedName("version")
    public String version;

    /**
     * Set for rooms that the sync reports as deleted; the rest of the fields still deserialize as
     * sent.
     */
    @SerializedName("is_deleted")
    public boolean isDeleted;

    @SerializedName("topic")
    public String topic;

    /**
     * Only the owner's id is modelled, as a String.
     */
    @SerializedName("owner")
    public RoomOwner owner;

    @Override
    public String toString() {
        return "ChangedRoom{" +
                "id=" + id +
                ", jid='" + jid + '\'' +
                ", name='" + name + '\'' +
                ", privacy='" + privacy + '\'' +
                ", isGuestAccessible=" + isGuestAccessible +
                ", guestAccessURL='" + guestAccessURL + '\'' +
                ", isArchived=" + isArchived +
                ", version='" + version + '\'' +
                ", isDeleted=" + isDeleted +
                ", topic='" + topic + '\'' +
                ", owner=" + owner +
                '}';
    }
}
