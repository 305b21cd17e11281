/*
 * Response wrapper holding one message under the message key.
 */
package com.renrivik.http.model;

import com.google.gson.annotations.SerializedName;

public class MessageResponse {

    @SerializedName("message")
    public Message message;

    @Override
    public String toString() {
        return "MessageResponse{" +
                "message=" + message +
                '}';
    }
}
