/*
 * A serializable token that exposes only an authorization code string.
 */
package com.atlassian.id.oauth2.response;

import java.io.Serializable;

public interface AIDAuthToken extends Serializable {

    String getCode();
}
