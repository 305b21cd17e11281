/*
 * Holds the body of a room update, with JSON keys from Gson @SerializedName where given and the
 * field name otherwise; name and topic are fixed by the constructor, and guest access, archiving
 * and privacy are set afterwards through setters.
 */
package com.renrivik.http.model;

import com.google.gson.annotations.SerializedName;

public class RoomUpdateRequest {

    String name;
    String topic;

    /**
     * A primitive boolean, so it is false unless setGuestAccessEnabled is called; isArchived
     * behaves the same way, while privacyType stays null until set.
     */
    @SerializedName("is_guest_accessible")
    boolean guestAccessEnabled;

    @SerializedName("is_archived")
    boolean isArchived;

    @SerializedName("privacy")
    Room.PrivacyType privacyType;

    public RoomUpdateRequest(String name, String topic) {
        this.topic = topic;
        this.name = name;
    }

    public void setGuestAccessEnabled(boolean guestAccessEnabled) {
        this.guestAccessEnabled = guestAccessEnabled;
    }

    public void setIsArchived(boolean isArchived) {
        this.isArchived = isArchived;
    }

    public void setPrivacyType(Room.PrivacyType privacyType) {
        this.privacyType = privacyType;
    }

    @Override
    public String toString() {
        return "RoomUpdateRequest{" +
                "topic='" + topic + '\'' +
                ", name='" + name + '\'' +
                ", guestAccessEnabled=" + guestAccessEnabled +
                ", isArchived=" + isArchived +
                ", privacyType=" + privacyType +
                '}';
    }
}
