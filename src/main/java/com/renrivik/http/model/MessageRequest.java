package com.renrivik.http.model;

/**
 * Body of a room message post. Gson writes it as {"message": "..."}.
 */
public class MessageRequest {

    public final String message;

    public MessageRequest(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return "MessageRequest{" +
                "message='" + message + '\'' +
                '}';
    }
}
