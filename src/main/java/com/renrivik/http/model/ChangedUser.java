/*
 * Gson model for one user entry in a sync. The server's snake_case keys, such as mention_name and
 * photo_url, map onto camelCase fields.
 */
package com.renrivik.http.model;

import com.google.gson.annotations.SerializedName;

public class ChangedUser {

    @SerializedName("id")
    public int id;

    /**
     * The XMPP JID, bound from xmpp_jid like the room models.
     */
    @SerializedName("xmpp_jid")
    public String jid;

    @SerializedName("name")
    public String name;

    @SerializedName("mention_name")
    public String mentionName;

    @SerializedName("email")
    public String email;

    @SerializedName("title")
    public String title;

    @SerializedName("photo_url")
    public String photoURL;

    @SerializedName("timezone")
    public String timezone;

    /**
     * An opaque version string, with no parsing applied.
     */
    @SerializedName("version")
    public String version;

    /**
     * Marks a user the server reports as deleted; the other fields are still filled from the JSON.
     */
    @SerializedName("is_deleted")
    public boolean isDeleted;

    @Override
    public String toString() {
        return "ChangedUser{" +
                "id=" + id +
                ", jid='" + jid + '\'' +
                ", name='" + name + '\'' +
                ", mentionName='" + mentionName + '\'' +
                ", email='" + email + '\'' +
                ", title='" + title + '\'' +
                ", photoURL='" + photoURL + '\'' +
                ", timezone='" + timezone + '\'' +
                ", version='" + version + '\'' +
                ", isDeleted=" + isDeleted +
                '}';
    }
}
