/*
 * Pairs a status text with an availability state to describe a user's presence.
 */
package com.renrivik.http.model;

import com.google.gson.annotations.SerializedName;

public class UserPresence {

    String statusText;
    PresenceType presenceType;

    public UserPresence(String statusText, PresenceType presenceType) {
        this.statusText = statusText;
        this.presenceType = presenceType;
    }

    @Override
    public String toString() {
        return "UserPresence{" +
                "statusText='" + statusText + '\'' +
                ", presenceType=" + presenceType +
                '}';
    }

    /**
     * Gson writes and reads these constants as the lowercase strings available, away and busy
     * rather than their Java names.
     */
    public enum PresenceType {
        @SerializedName("available") AVAILABLE,
        @SerializedName("away") AWAY,
        @SerializedName("busy") BUSY
    }
}
