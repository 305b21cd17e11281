/*
 * A Gson model for the message text of a failed topic change.
 */
package com.renrivik.http.model.room;

import com.google.gson.annotations.SerializedName;

public class RoomTopicError {

    @SerializedName("message")
    public String message;
}
