package com.renrivik.http;

/** A token storage with one token that never expires and no refresh, for clients pointed at a test server. */
public class FixedTokens implements UpdatingCoralTokenStorage {
    @Override public void updateAuthToken(String token, int expires) { }
    @Override public String getOAuthToken() { return "token"; }
    @Override public boolean supportsRefresh() { return false; }
    @Override public long expirationTime() { return Long.MAX_VALUE; }
    @Override public int getGroupId() { return 1; }
    @Override public String getRefreshToken() { return null; }
    @Override public void clear() { }
}
