/*
 * Receives an authorization id string when authorization succeeds.
 */
package com.atlassian.id.oauth2;

public interface AIDAuthorizationCallback {

    void onAIDOAuth2Success(String authotiationId);
}
