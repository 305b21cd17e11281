package com.renrivik.http.model;

/**
 * The server's answer to a room message post: the id it gave the message and when it was stored.
 */
public class MessageConfirmation {

    public String id;

    public String timestamp;

    @Override
    public String toString() {
        return "MessageConfirmation{" +
                "id='" + id + '\'' +
                ", timestamp='" + timestamp + '\'' +
                '}';
    }
}
