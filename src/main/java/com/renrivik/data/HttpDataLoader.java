/*
 * Fetches a URL with a blocking OkHttp call on the shared client and returns either the whole body
 * as bytes or a live body stream.
 */
package com.renrivik.data;

import com.renrivik.net.OKHttpClientManager;
import com.renrivik.util.DebugLog;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.io.InputStream;

public class HttpDataLoader {
    private static final String TAG = "HttpDataLoader";

    public byte[] loadDataFromUrl(String url) throws IOException {
        DebugLog.v(TAG, "Loading data for URL: %s", url);
        Request request = new Request.Builder().url(url).build();
        // Both methods take the client from OKHttpClientManager instead of building their own.
        OkHttpClient client = OKHttpClientManager.getOKHttpClient();
        Call call = client.newCall(request);
        Response response = call.execute();
        DebugLog.v(TAG, "Received response code %d for URL: %s", response.code(), url);
        // Only status 200 gives a result. For any other code, such as 404 or 304, the body is
        // closed and null is returned.
        byte[] responseBytes = response.code() == 200 ? response.body().bytes() : null;
        if (response.code() != 200) {
            response.body().close();
        }

        return responseBytes;
    }

    /**
     * Runs on the calling thread and blocks until the response headers arrive.
     */
    public InputStream getStream(String url) throws IOException {
        DebugLog.v(TAG, "Loading stream for URL: %s", url);
        Request request = new Request.Builder().url(url).build();
        OkHttpClient client = OKHttpClientManager.getOKHttpClient();
        Call call = client.newCall(request);
        Response response = call.execute();

        if (response.code() != 200) {
            response.body().close();
        }
        // The caller owns the returned stream and must close it to release the connection.
        return response.code() == 200 ? response.body().byteStream() : null;
    }
}
