/*
 * Creates OkHttp request builders preloaded with the service's authorization and feature headers
 * for one id.
 */
package com.atlassian.fileviewerlibrary.converter;

import com.atlassian.android.core.logging.Sawyer;

import okhttp3.Request;

public class RequestChef {
    private static final String TAG = RequestChef.class.getSimpleName();
    private String uuidString;
    public RequestChef(String uuidString) {
        this.uuidString = uuidString;
    }

    /**
     * A null url leaves the builder without one, so the caller must set it before build(). The
     * headers use addHeader, so adding them again duplicates rather than replaces them.
     */
    public Request.Builder getRequestBuilder(String url) {
        Sawyer.d(TAG, "Getting Reqest Builder");
        Request.Builder builder = new Request.Builder()
                .addHeader("Authorization", "Vendor " + uuidString)
                .addHeader("X-DT-Pro", "Enabled");

        if(url!=null) {
            builder.url(url);
        }

        return builder;
    }
}
