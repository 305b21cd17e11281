/*
 * Identifies the message that this one replaces, by id and by the ts timestamp string.
 */
package com.renrivik.http.model;

import com.google.gson.annotations.SerializedName;

public class MessageReplacement {

    @SerializedName("ts")
    public String timestamp;

    public String id;

    @Override
    public String toString() {
        return "MessageReplacement{" +
                "timestamp='" + timestamp + '\'' +
                ", id='" + id + '\'' +
                '}';
    }
}
