/*
 * Body for sending a message to a user: the text and notify flag are fixed at construction, while
 * message_format can be set afterwards.
 */
package com.renrivik.http.model;

import com.google.gson.annotations.SerializedName;

public class UserMessageRequest {

    public final String message;
    public final boolean notify;

    /**
     * Null until setFormat is called; later calls replace it.
     */
    @SerializedName("message_format")
    MessageFormat format;

    public UserMessageRequest(String message, boolean notify) {
        this.message = message;
        this.notify = notify;
    }

    public void setFormat(MessageFormat format) {
        this.format = format;
    }

    @Override
    public String toString() {
        return "UserMessageRequest{" +
                "message='" + message + '\'' +
                ", notify=" + notify +
                ", format=" + format +
                '}';
    }
}
