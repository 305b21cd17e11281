/*
 * Builds the Gson-serialized body of an OAuth token request in one of two shapes, both filled from
 * a CoralTokenStorage. getRefreshTokenRequest sets grant_type to refresh_token and sends the
 * stored refresh token. getAuthorizationGrantRequest sets grant_type to authorization_code, puts
 * the same stored value in code and adds the fixed redirect_uri. Both add the same client name,
 * the full scope list and the group id as text.
 */
package com.renrivik.http.model;

import com.google.gson.annotations.SerializedName;
import com.renrivik.http.CoralTokenStorage;

public class OauthRefreshRequest
{
    /**
     * transient has no effect on a static field, and Gson skips static fields by default, so none
     * of these constants appear in the serialized body.
     */
    public static transient final String REFRESH_GRANT = "refresh_token";

    public static transient final String AUTH_GRANT = "authorization_code";

    public static transient final String ALL_SCOPES = "view_group send_notification send_message admin_group admin_room manage_rooms view_messages";

    public static transient final String CLIENT_NAME = "com.atlassian.renrivik.android-clients";

    public static transient final String BASE_REDIRECT_URI = "renrivik://renrivik.com/authorized";

    public static OauthRefreshRequest getRefreshTokenRequest(final CoralTokenStorage coralTokenStorage)
    {
        final OauthRefreshRequest refreshTokenRequest = new OauthRefreshRequest();
        refreshTokenRequest.grantType = REFRESH_GRANT;
        refreshTokenRequest.refreshToken = coralTokenStorage.getRefreshToken();
        refreshTokenRequest.clientName = CLIENT_NAME;
        refreshTokenRequest.scope = ALL_SCOPES;
        // String.valueOf turns the stored group id into text, so a numeric id is sent as a JSON
        // string.
        refreshTokenRequest.groupId = String.valueOf(coralTokenStorage.getGroupId());
        return refreshTokenRequest;
    }

    public static OauthRefreshRequest getAuthorizationGrantRequest(final CoralTokenStorage coralTokenStorage)
    {
        final OauthRefreshRequest refreshTokenRequest = new OauthRefreshRequest();
        refreshTokenRequest.grantType = AUTH_GRANT;
        refreshTokenRequest.code = coralTokenStorage.getRefreshToken();
        refreshTokenRequest.redirectUri = BASE_REDIRECT_URI;
        refreshTokenRequest.scope = ALL_SCOPES;
        refreshTokenRequest.clientName = CLIENT_NAME;
        refreshTokenRequest.groupId = String.valueOf(coralTokenStorage.getGroupId());
        return refreshTokenRequest;
    }

    @SerializedName("grant_type")
    public String grantType;

    @SerializedName("refresh_token")
    public String refreshToken;

    public String code;

    /**
     * Neither factory sets username or password, so they stay null and Gson leaves them out unless
     * null serialization is turned on.
     */
    public String username;

    public String password;

    public String scope;

    @SerializedName("client_name")
    public String clientName;

    @SerializedName("redirect_uri")
    public String redirectUri;

    @SerializedName("group_id")
    public String groupId;
}
