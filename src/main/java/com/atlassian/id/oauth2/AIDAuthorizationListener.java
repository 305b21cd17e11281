/*
 * Callbacks for an authorization page flow, covering which URLs to handle, token delivery,
 * connection errors and loading progress.
 */
package com.atlassian.id.oauth2;

public interface AIDAuthorizationListener {

    boolean shouldHandleUrl(String url);

    void onAIDTokenReceived(String authorizationId);

    void onAIDConnectionError(String failingUrl, String description, int errorCode);

    void onPageLoading();

    void onPageLoaded();

    void onPageLoadingProgressChange(int newProgress);
}
