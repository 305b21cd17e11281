/*
 * Builds the body for creating a user: email, name, title and mention name come from the
 * constructor, timezone and password from setters, and UserUpdateRequest reuses all of these
 * fields.
 */
package com.renrivik.http.model;

import com.google.gson.annotations.SerializedName;

public class UserCreateRequest {

    String name;
    String title;

    @SerializedName("mention_name")
    String mentionName;

    @SerializedName("is_group_admin")
    boolean isGroupAdmin;
    String timezone;
    String password;
    String email;

    /**
     * Fields not passed here stay null, or false for isGroupAdmin, until a setter fills them.
     */
    public UserCreateRequest(String email, String name, String title, String mentionName) {
        this.email = email;
        this.name = name;
        this.title = title;
        this.mentionName = mentionName;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    /**
     * Optional like setTimezone; both may be called in any order after construction.
     */
    public void setPassword(String password) {
        this.password = password;
    }

    @Override
    public String toString() {
        return "UserCreateRequest{" +
                "name='" + name + '\'' +
                ", title='" + title + '\'' +
                ", mentionName='" + mentionName + '\'' +
                ", isGroupAdmin=" + isGroupAdmin +
                ", timezone='" + timezone + '\'' +
                ", password='" + password + '\'' +
                ", email='" + email + '\'' +
                '}';
    }
}
