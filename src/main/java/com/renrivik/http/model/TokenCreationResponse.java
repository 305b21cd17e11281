/*
 * Gson target for the token creation response, mapping its snake_case JSON keys onto public
 * fields, with a toString that prints every field.
 */
package com.renrivik.http.model;

import com.google.gson.annotations.SerializedName;

/**
 * An object for deserializing the response from the coral token creation api
 */
public class TokenCreationResponse
{
    @SerializedName("access_token")
    public String accessToken;

    @SerializedName("refresh_token")
    public String refreshToken;

    /**
     * expiresIn and groupId are primitive ints, so a key missing from the JSON leaves them at 0
     * rather than null.
     */
    @SerializedName("expires_in")
    public int expiresIn;

    @SerializedName("group_name")
    public String groupName;

    @SerializedName("token_type")
    public String tokenType;

    @SerializedName("scope")
    public String scope;

    @SerializedName("group_id")
    public int groupId;

    @Override
    public String toString()
    {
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
