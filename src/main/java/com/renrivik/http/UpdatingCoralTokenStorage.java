package com.renrivik.http;

/**
 * Token storage that can also accept a new token and its expiry. RenriVikClient requires this type.
 */
public interface UpdatingCoralTokenStorage extends CoralTokenStorage {
    public void updateAuthToken(String token, int expires);
}
