/*
 * Carries the Room whose topic changed together with the new topic text, which is held as a
 * separate field beside the room.
 */
package com.renrivik.events;

import com.renrivik.model.Room;

public class RoomTopicChangedEvent extends Event {
    private final Room room;
    private final String newTopic;

    public RoomTopicChangedEvent(Room room, String newTopic) {
        this.room = room;
        this.newTopic = newTopic;
    }

    public Room getRoom() {
        return room;
    }

    public String getNewTopic() {
        return newTopic;
    }

    @Override
    public String toString() {
        // Prints the room through its own toString and quotes the new topic.
        return "RoomTopicChangedEvent{" +
                "room=" + room +
                ", newTopic='" + newTopic + '\'' +
                '}';
    }
}
