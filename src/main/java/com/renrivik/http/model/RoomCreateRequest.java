/*
 * Request body for creating a room. The constructor sets name, topic and privacy; guest access
 * stays false unless the setter is called before serialization.
 */
package com.renrivik.http.model;

import com.google.gson.annotations.SerializedName;

public class RoomCreateRequest {
    String topic;

    /**
     * Sent as guest_access; false when setGuestAccessEnabled is never called.
     */
    @SerializedName("guest_access")
    boolean guestAccessEnabled;

    String name;

    /**
     * Serialized through Room.PrivacyType's names, public or private.
     */
    @SerializedName("privacy")
    Room.PrivacyType privacyType;

    public RoomCreateRequest(String name, String topic, Room.PrivacyType privacyType) {
        this.topic = topic;
        this.name = name;
        this.privacyType = privacyType;
    }

    public void setGuestAccessEnabled(boolean isEnabled) {
        this.guestAccessEnabled = isEnabled;
    }

    @Override
    public String toString() {
        return "RoomCreateRequest{" +
                "topic='" + topic + '\'' +
                ", guestAccessEnabled=" + guestAccessEnabled +
                ", name='" + name + '\'' +
                ", privacyType=" + privacyType +
                '}';
    }
}
