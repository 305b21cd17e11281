/*
 * Gson model for a file attached to a message. It carries an id in place of a url. has_thumbnail
 * is mapped explicitly; the other fields bind under their own names.
 */
package com.renrivik.http.model;

import com.google.gson.annotations.SerializedName;

public class AuthenticatedMessageFile {
    public String id;

    @SerializedName("has_thumbnail")
    public boolean hasThumbnail;

    public String name;

    public String desc;

    public long size;

    @Override
    public String toString() {
        return "AuthenticatedMessageFile{" +
                "id='" + id + '\'' +
                ", hasThumbnail=" + hasThumbnail +
                ", name='" + name + '\'' +
                ", desc='" + desc + '\'' +
                ", size=" + size +
                '}';
    }
}
