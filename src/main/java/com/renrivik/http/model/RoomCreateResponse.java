/*
 * Response to room creation: the new id, plus the created Room in entity when it is returned.
 */
package com.renrivik.http.model;

public class RoomCreateResponse {
    public int id;
    public Room entity;

    @Override
    public String toString() {
        return "RoomCreateResponse{" +
                "id=" + id +
                ", entity=" + entity +
                '}';
    }
}
