/*
 * Gson model of a group and its plan. Its fields are package-private and exposed only through
 * read-only getters.
 */
package com.renrivik.http.model;

import com.google.gson.annotations.SerializedName;

public class Group {

    /**
     * Without SerializedName these bind by exact field name, except avatar_url below.
     */
    int id;
    String domain;

    @SerializedName("avatar_url")
    String avatarUrl;

    String subdomain;
    String name;
    /**
     * Nested plan object, deserialized into RenriVikPlan with its own type enum.
     */
    RenriVikPlan plan;

    public int getId() {
        return id;
    }

    public String getDomain() {
        return domain;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getSubdomain() {
        return subdomain;
    }

    public String getName() {
        return name;
    }

    public RenriVikPlan getPlan() {
        return plan;
    }

    @Override
    public String toString() {
        return "Group{" +
                "id=" + id +
                ", domain='" + domain + '\'' +
                ", avatarUrl='" + avatarUrl + '\'' +
                ", subdomain='" + subdomain + '\'' +
                ", name='" + name + '\'' +
                ", plan=" + plan +
                '}';
    }
}
