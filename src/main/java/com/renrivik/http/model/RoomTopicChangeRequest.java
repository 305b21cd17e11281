/*
 * Request body holding the new topic string for a room.
 */
package com.renrivik.http.model;

public class RoomTopicChangeRequest {
    String topic;

    public RoomTopicChangeRequest(String topic) {
        this.topic = topic;
    }

    @Override
    public String toString() {
        return "RoomTopicChangeRequest{" +
                "topic='" + topic + '\'' +
                '}';
    }
}
