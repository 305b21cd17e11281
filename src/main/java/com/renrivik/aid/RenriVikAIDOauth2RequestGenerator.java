/*
 * Builds the authorization URL that sign-in opens: a host plus /users/authorize, with query
 * parameters for the requested scopes, the signup flag, the redirect URI, the client name, the
 * user's email, a response type of code, and the caller's state. The one-argument overload uses
 * the public web host, and the two-argument one lets callers target another host. Scopes and email
 * are fixed when the generator is constructed, so each instance produces URLs for one user and one
 * scope set.
 */
package com.renrivik.aid;

import com.atlassian.id.android.util.StringUtils;
import com.atlassian.id.oauth2.path.Path;
import com.atlassian.id.oauth2.request.AIDOAuth2RequestGenerator;
import com.renrivik.http.model.auth.Scopes;

public class RenriVikAIDOauth2RequestGenerator implements AIDOAuth2RequestGenerator {

    public static final String RENRIVIK_USERS_AUTHORIZE_PATH = "/users/authorize";
    public static final String RENRIVIK_OPENID_IS_SIGNUP = "0";
    public static final String RENRIVIK_OPENID_RESPONSE_TYPE = "code";
    public static final String RENRIVIK_OPENID_CLIENT_NAME = "com.atlassian.renrivik.android-clients";
    /**
     * Sent as the redirect_uri parameter, wrapped in a Path before it is added.
     */
    public static final String RENRIVIK_OPENID_AUTO_AUTHORIZE_URL = "renrivik://renrivik.com/authorized";
    public static final String RENRIVIK_OPENID_QUERY_PARAM_SIGNUP = "signup";
    public static final String RENRIVIK_OPENID_QUERY_PARAM_SCOPES = "scope";
    public static final String RENRIVIK_OPENID_QUERY_PARAM_EMAIL = "email";
    public static final String RENRIVIK_OPENID_QUERY_PARAM_STATE = "state";
    public static final String RENRIVIK_OPENID_QUERY_PARAM_RESPONSE_TYPE = "response_type";
    public static final String RENRIVIK_OPENID_QUERY_PARAM_CLIENT_NAME = "client_name";
    public static final String RENRIVIK_WEBHOST_URL = "https://www.renrivik.com";
    public static final String RENRIVIK_OPENID_QUERY_PARAM_AUTO_AUTHORIZE_URL = "redirect_uri";

    private final Scopes scopes;
    private final String email;


    public RenriVikAIDOauth2RequestGenerator(Scopes scope, String email) {
        this.scopes = scope;
        this.email = email;
    }

    @Override
    public String getOauth2Url(String state) {
        return getOauth2Url(RENRIVIK_WEBHOST_URL, state);
    }

    @Override
    public String getOauth2Url(String baseUrl, String state) {
        // The host and path are joined by plain string concatenation, so baseUrl should not end
        // with a slash, or the path gets a double slash. A null state is sent as an empty string
        // instead of being passed through as null.
        return Path.path(baseUrl + RENRIVIK_USERS_AUTHORIZE_PATH).param(RENRIVIK_OPENID_QUERY_PARAM_SCOPES, scopes.getScopesString())
                .param(RENRIVIK_OPENID_QUERY_PARAM_SIGNUP, RENRIVIK_OPENID_IS_SIGNUP)
                .param(RENRIVIK_OPENID_QUERY_PARAM_AUTO_AUTHORIZE_URL, Path.path(RENRIVIK_OPENID_AUTO_AUTHORIZE_URL))
                .param(RENRIVIK_OPENID_QUERY_PARAM_CLIENT_NAME, RENRIVIK_OPENID_CLIENT_NAME)
                .param(RENRIVIK_OPENID_QUERY_PARAM_EMAIL, email)
                .param(RENRIVIK_OPENID_QUERY_PARAM_RESPONSE_TYPE, RENRIVIK_OPENID_RESPONSE_TYPE)
                .param(RENRIVIK_OPENID_QUERY_PARAM_STATE, StringUtils.nullToEmpty(state))
        .build();
    }

}
