package com.renrivik.http.model.auth;

import com.google.gson.annotations.SerializedName;
import com.renrivik.http.CoralTokenStorage;

public class OauthRefreshRequest {

    /**
     * Gson skips static fields, so these constants never appear in the request body. Marking them
     * transient changes nothing for statics.
     */
    public static final transient String REFRESH_GRANT = "refresh_token";
    public static final transient String AUTH_GRANT = "authorization_code";
    public static final transient String CLIENT_NAME = "YOUR_CLIENT_NAME";

    public static final transient String BASE_REDIRECT_URI = "exampleapp://app.example/authorized";

    /**
     * The type of grant, either refresh_token or authorization_code.
     */
    @SerializedName("grant_type")
    public String grantType;

    /**
     * This should be set to CLIENT_NAME.
     */
    @SerializedName("client_name")
    public String clientName;

    /**
     * The authorization code, only used with grant type AUTH_GRANT.
     */
    public String code;

    /**
     * Only used with grant type REFRESH_GRANT
     */
    @SerializedName("refresh_token")
    public String refreshToken;

    /**
     *  Only used with grant type AUTH_GRANT
     */
    @SerializedName("redirect_uri")
    public String redirectUri;

    /**
     * The requested scope of permissions for the token
     */
    public String scope;

    /**
     * A username used for authentication.
     */
    public String username;

    /**
     * A password used for authentication.
     */
    public String password;

    /**
     * The ID of the group this request is made for
     */
    @SerializedName("group_id")
    public String groupId;

    /**
     * Builds a refresh_token grant. code, redirectUri, username and password stay null. groupId is
     * the stored group id as a decimal string, so 42 becomes "42".
     */
    public static OauthRefreshRequest getRefreshTokenRequest(CoralTokenStorage tks, Scopes scopes) {
        OauthRefreshRequest request = new OauthRefreshRequest();
        request.grantType = REFRESH_GRANT;
        request.refreshToken = tks.getRefreshToken();
        request.clientName = CLIENT_NAME;
        // Scope order follows HashSet iteration, not the order passed to Scopes.with.
        request.scope = scopes.getScopesString();
        request.groupId = String.valueOf(tks.getGroupId());
        return request;
    }

    /**
     * Builds an authorization_code grant with the fixed BASE_REDIRECT_URI. refreshToken, username
     * and password stay null, and groupId is stringified as in the refresh grant.
     */
    public static OauthRefreshRequest getAuthorizationGrantRequest(CoralTokenStorage tks, Scopes scopes) {
        OauthRefreshRequest request = new OauthRefreshRequest();
        request.grantType = AUTH_GRANT;
        request.code = tks.getRefreshToken();
        request.redirectUri = BASE_REDIRECT_URI;
        request.scope = scopes.getScopesString();
        request.clientName = CLIENT_NAME;
        request.groupId = String.valueOf(tks.getGroupId());
        return request;
    }

    @Override
    public String toString() {
        return "OauthRefreshRequest{" +
                "username='" + username + '\'' +
                ", grantType='" + grantType + '\'' +
                ", code='" + code + '\'' +
                ", clientName='" + clientName + '\'' +
                ", redirectUri='" + redirectUri + '\'' +
                ", scope='" + scope + '\'' +
                ", password='" + password + '\'' +
                ", groupId='" + groupId + '\'' +
                ", refreshToken='" + refreshToken + '\'' +
                '}';
    }
}
