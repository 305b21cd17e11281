package com.renrivik.net;

import okhttp3.OkHttpClient;

/**
 * Holds the one OkHttp client the app's plain HTTP calls share, so they share its connection
 * pool and threads.
 */
public class OKHttpClientManager {

    private static OkHttpClient client;

    private OKHttpClientManager() {}

    public static synchronized OkHttpClient getOKHttpClient() {
        if (client == null) {
            client = new OkHttpClient();
        }
        return client;
    }
}
