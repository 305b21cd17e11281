/*
 * Implements the listener by matching URLs against one custom scheme and sending events two ways.
 * Received authorization ids go to the required callback. Connection errors and page-loading
 * events are forwarded unchanged to the activity listener. The constructor checks the scheme and
 * the callback, so a null or empty scheme, or a null callback, fails early with
 * IllegalArgumentException.
 */
package com.atlassian.id.oauth2;

import android.net.Uri;

import com.atlassian.id.android.util.AssertionUtils;

public class URLSchemeBasedAIDAuthorizationListener implements AIDAuthorizationListener {
    private final String urlScheme;
    private final AIDAuthorizationCallback aidAuthorizationCallback;
    private AIDAuthorizationListener activityListener;

    public URLSchemeBasedAIDAuthorizationListener(String urlScheme,
                                                  AIDAuthorizationCallback aidAuthorizationCallback,
                                                  AIDAuthorizationListener activityListener) {
        this.urlScheme = AssertionUtils.checkArgument(urlScheme, "urlScheme is required");
        this.aidAuthorizationCallback = AssertionUtils.checkArgument(aidAuthorizationCallback, "aidAuthorizationCallback is required");
        // The constructor does not check this, so it must be non-null before any error or page
        // event is forwarded.
        this.activityListener = activityListener;
    }

    @Override
    public boolean shouldHandleUrl(String url) {
        return Uri.parse(url).getScheme().equalsIgnoreCase(urlScheme);
    }

    @Override
    public void onAIDTokenReceived(String authorizationId) {
        aidAuthorizationCallback.onAIDOAuth2Success(authorizationId);
    }

    @Override
    public void onAIDConnectionError(String failingUrl, String description, int errorCode) {
        activityListener.onAIDConnectionError(failingUrl, description, errorCode);
    }

    @Override
    public void onPageLoading() {
        activityListener.onPageLoading();
    }

    @Override
    public void onPageLoaded() {
        activityListener.onPageLoaded();
    }

    @Override
    public void onPageLoadingProgressChange(int newProgress) {
        activityListener.onPageLoadingProgressChange(newProgress);
    }
}
