/*
 * Holds a file's name, size, date, temp_url link, error text and external URL as read from a
 * response.
 */
package com.renrivik.http.model;

import com.google.gson.annotations.SerializedName;

public class SignedFileResponse {

    public String name;
    public long size;
    public String date;

    @SerializedName("temp_url")
    public String tempUrl;

    public String error;
    public String externalUrl;

}
