package com.atlassian.fileviewerlibrary.factories;

import okhttp3.OkHttpClient;

/**
 * Holds the one OkHttpClient that the file viewer uses when its caller supplies none. Cancelling
 * the calls of this client (FileViewer.cancelOkHttp) cancels every call made through it.
 */
public class OkHttpFactory {

    private static OkHttpClient okHttpClient;

    public static synchronized OkHttpClient getOkHttpClient() {
        if (okHttpClient == null) {
            okHttpClient = new OkHttpClient();
        }
        return okHttpClient;
    }
}
