/*
 * Nested owner reference on rooms; here the id is a String, unlike the int room ids.
 */
package com.renrivik.http.model;

import com.google.gson.annotations.SerializedName;

public class RoomOwner {

    @SerializedName("id")
    public String id;

    @Override
    public String toString() {
        return "RoomOwner{" +
                "id='" + id + '\'' +
                '}';
    }
}
