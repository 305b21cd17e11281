/*
 * Holds a token response parsed from JSON: access and refresh tokens, their lifetime, token type,
 * granted scope, and the group name and id.
 */
package com.renrivik.http.model.auth;

import com.google.gson.annotations.SerializedName;

public class TokenCreationResponse {

    @SerializedName("access_token")
    public String accessToken;

    @SerializedName("refresh_token")
    public String refreshToken;

    /**
     * A primitive int read from expires_in, so it stays 0 when the key is absent.
     */
    @SerializedName("expires_in")
    public int expiresIn;

    @SerializedName("group_name")
    public String groupName;

    @SerializedName("token_type")
    public String tokenType;

    @SerializedName("scope")
    public String scope;

    /**
     * Also a primitive int, so it is 0 when group_id is missing.
     */
    @SerializedName("group_id")
    public int groupId;

    @Override
    public String toString() {
        return "TokenCreationResponse{" +
                "accessToken='" + accessToken + '\'' +
                ", refreshToken='" + refreshToken + '\'' +
                ", expiresIn=" + expiresIn +
                ", groupName='" + groupName + '\'' +
                ", tokenType='" + tokenType + '\'' +
                ", scope='" + scope + '\'' +
                ", groupId=" + groupId +
                '}';
    }
}
