/*
 * Holds a user's mention name, display name and numeric id as read from JSON.
 */
package com.renrivik.http.model;

import com.google.gson.annotations.SerializedName;

public class User {

    @SerializedName("mention_name")
    public String mentionName;

    @SerializedName("name")
    public String name;

    @SerializedName("id")
    public int id;


    /**
     * MessageUserAdapter sets this for users given as a bare name string, and writes such users
     * back as just that string.
     */
    public boolean isSystemUser;

    @Override
    public String toString() {
        return "User{" +
                "mentionName='" + mentionName + '\'' +
                ", name='" + name + '\'' +
                ", id=" + id +
                ", isSystemUser=" + isSystemUser +
                '}';
    }
}
