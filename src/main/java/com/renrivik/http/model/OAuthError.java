/*
 * Gson-mapped holder for an OAuth error body, reading the error and error_description keys.
 */
package com.renrivik.http.model;

import com.google.gson.annotations.SerializedName;

public class OAuthError
{
    public String error;

    @SerializedName("error_description")
    public String errorDescription;
}
