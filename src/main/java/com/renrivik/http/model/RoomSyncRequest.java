/*
 * Request body for a room sync: whether a full list is needed, and a map of known rooms.
 */
package com.renrivik.http.model;

import java.util.Map;

public class RoomSyncRequest {
    public boolean requireFullList;
    public Map<String, String> knownRooms;

    /**
     * The argument order, flag then map, differs from the order the fields are assigned.
     */
    public RoomSyncRequest(boolean isFullList, Map<String, String> knownRooms) {
        this.knownRooms = knownRooms;
        this.requireFullList = isFullList;
    }

    @Override
    public String toString() {
        return "RoomSyncRequest{" +
                "knownRooms=" + knownRooms +
                ", requireFullList=" + requireFullList +
                '}';
    }
}
