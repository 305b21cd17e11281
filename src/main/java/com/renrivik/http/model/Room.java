/*
 * Gson model of a room. snake_case keys map onto fields, and the PrivacyType enum here is also
 * what RoomCreateRequest sends.
 */
package com.renrivik.http.model;

import com.google.gson.annotations.SerializedName;

public class Room {

    public int id;

    @SerializedName("xmpp_jid")
    public String jid;

    public String name;

    @SerializedName("topic")
    public String topic;

    /**
     * Serialized as lowercase public or private.
     */
    public enum PrivacyType {
        @SerializedName("public") PUBLIC,
        @SerializedName("private") PRIVATE
    }

    @SerializedName("owner")
    public RoomOwner owner;

    /**
     * The key is_guest_accessible lands in a field named isGuestAccessEnabled.
     */
    @SerializedName("is_guest_accessible")
    public boolean isGuestAccessEnabled;

    @SerializedName("is_archived")
    public boolean isArchived;

    @SerializedName("avatar_url")
    public String avatarUrl;

    /**
     * jid is not printed.
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("Room{");
        sb.append("id=").append(id);
        sb.append(", name='").append(name).append('\'');
        sb.append(", avatarUrl='").append(avatarUrl).append('\'');
        sb.append(", isGuestAccessEnabled=").append(isGuestAccessEnabled);
        sb.append(", topic=").append(topic).append('\'');
        sb.append(", isArchived=").append(isArchived);
        sb.append(", owner=").append(owner);
        sb.append('}');
        return sb.toString();
    }
}
