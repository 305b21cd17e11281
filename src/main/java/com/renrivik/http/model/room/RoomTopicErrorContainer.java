/*
 * A Gson model for the "error" object wrapping a RoomTopicError.
 */
package com.renrivik.http.model.room;

import com.google.gson.annotations.SerializedName;

public class RoomTopicErrorContainer {

    @SerializedName("error")
    public RoomTopicError error;
}
