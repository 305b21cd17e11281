/*
 * Produces an OAuth2 URL for a response type, with an optional client name.
 */
package com.atlassian.id.oauth2.request;

public interface AIDOAuth2RequestGenerator {

    String getOauth2Url(String responseType);

    String getOauth2Url(String responseType, String clientName);
}
