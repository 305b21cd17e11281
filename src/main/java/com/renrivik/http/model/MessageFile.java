/*
 * Gson model for a file attached to a message by URL, together with its thumbnail, name,
 * description and size.
 */
package com.renrivik.http.model;

import com.google.gson.annotations.SerializedName;

public class MessageFile {

    public String url;

    @SerializedName("thumb_url")
    public String thumbUrl;

    public String name;

    public String desc;

    public long size;

    @Override
    public String toString() {
        return "MessageFile{" +
                "url='" + url + '\'' +
                ", thumbUrl='" + thumbUrl + '\'' +
                ", name='" + name + '\'' +
                ", desc='" + desc + '\'' +
                ", size=" + size +
                '}';
    }
}
