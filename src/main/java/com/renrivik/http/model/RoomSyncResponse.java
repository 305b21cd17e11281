/*
 * Room sync result: the changed rooms and whether the list is complete. Its SyncItem type is fixed
 * to ROOM.
 */
package com.renrivik.http.model;

import java.util.List;

public class RoomSyncResponse extends SyncItem {

    public List<ChangedRoom> changedRooms;

    public boolean isFullList;

    /**
     * Gson calls this no-arg constructor, so deserialized instances also get type ROOM.
     */
    public RoomSyncResponse() {
        this.type = Type.ROOM;
    }

    @Override
    public String toString() {
        return "RoomSyncResponse{" +
                "changedRooms=" + changedRooms +
                ", isFullList=" + isFullList +
                '}';
    }
}
