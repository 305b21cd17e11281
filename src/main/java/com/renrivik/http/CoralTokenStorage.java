/*
 * Source of stored OAuth credentials, refresh support, expiry and group id, plus clear.
 */
package com.renrivik.http;

public interface CoralTokenStorage {

    public String getOAuthToken();
    public boolean supportsRefresh();
    public long expirationTime();
    public int getGroupId();
    public String getRefreshToken();
    public void clear();

}
