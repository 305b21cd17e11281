/*
 * Produces a token of type T from data the implementation holds.
 */
package com.atlassian.id.oauth2.response;

public interface AIDAuthTokenExtractor<T extends AIDAuthToken> {

    T extract();
}
