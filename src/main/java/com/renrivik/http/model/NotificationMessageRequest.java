/*
 * Holds the one text of a notification post; the field is final and set once by the constructor.
 */
package com.renrivik.http.model;

/**
 * Body of a room notification post.
 */
public class NotificationMessageRequest {

    public final String message;

    public NotificationMessageRequest(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return "NotificationMessageRequest{" +
                "message='" + message + '\'' +
                '}';
    }
}
