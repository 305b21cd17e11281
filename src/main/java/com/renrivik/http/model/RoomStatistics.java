/*
 * Gson model of a room's activity: a message count and the time of last activity.
 */
package com.renrivik.http.model;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class RoomStatistics {

    @SerializedName("messages_sent")
    int messagesSent;

    /**
     * Bound straight to java.util.Date through Gson's date handling, not the microsecond adapter
     * that Message uses.
     */
    @SerializedName("last_active")
    Date lastActive;

    public int getMessagesSent() {
        return messagesSent;
    }

    public Date getLastActive() {
        return lastActive;
    }

    @Override
    public String toString() {
        return "RoomStatistics{" +
                "messagesSent=" + messagesSent +
                ", lastActive=" + lastActive +
                '}';
    }
}
