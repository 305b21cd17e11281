/*
 * Gson model of a flag notification: a colour, an image, a title, a body and an optional link with
 * its text.
 */
package com.renrivik.http.model;

import com.google.gson.annotations.SerializedName;

public class FlagResponse {
    public int id;
    public String color;

    /**
     * Keys that differ from the field names, image_url, link_url and link_text, are mapped
     * explicitly.
     */
    @SerializedName("image_url")
    public String imageUrl;

    public String title;
    public String body;

    @SerializedName("link_url")
    public String linkUrl;

    @SerializedName("link_text")
    public String linkText;

    @Override
    public String toString() {
        return "FlagResponse{" +
                "id=" + id +
                ", color='" + color + '\'' +
                ", imageUrl='" + imageUrl + '\'' +
                ", title='" + title + '\'' +
                ", body='" + body + '\'' +
                ", linkUrl='" + linkUrl + '\'' +
                ", linkText='" + linkText + '\'' +
                '}';
    }
}
