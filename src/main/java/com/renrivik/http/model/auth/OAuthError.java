package com.renrivik.http.model.auth;

import com.google.gson.annotations.SerializedName;

/**
 *  Error body returned by OAuth calls.
 */
public class OAuthError {

    /**
     * The error code.
     */
    public String error;

    /**
     * The description of the error.
     */
    @SerializedName("error_description")
    public String errorDescription;

    /**
     * Either field prints as null when the error body lacks it.
     */
    @Override
    public String toString() {
        return "OAuthError{" +
                "error='" + error + '\'' +
                ", errorDescription='" + errorDescription + '\'' +
                '}';
    }
}
