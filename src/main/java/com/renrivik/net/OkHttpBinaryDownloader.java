/*
 * Fetches a URL's body as bytes with OkHttp, wrapped in a deferred Observable so the request runs
 * only when subscribed.
 */
package com.renrivik.net;

import com.renrivik.data.BinaryDownloader;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import rx.Observable;
import rx.functions.Func0;

public class OkHttpBinaryDownloader implements BinaryDownloader {

    private static final String TAG = OkHttpBinaryDownloader.class.getSimpleName();

    private final OkHttpClient client;

    public OkHttpBinaryDownloader(OkHttpClient client) {
        this.client = client;
    }

    @Override
    public Observable<byte[]> download(String url) {
        final Request request = new Request.Builder()
                .url(url)
                .build();

        // The Request is built once, but defer makes a new Call on each subscription.
        // Resubscribing therefore repeats the HTTP request on the subscribing thread.
        return Observable.defer(new Func0<Observable<byte[]>>() {
            @Override
            public Observable<byte[]> call() {
                Response response;
                Call call = client.newCall(request);
                try {
                    response = call.execute();
                    // Only status 200 with a body yields bytes. The body is read fully into memory
                    // and then closed.
                    if (response != null && response.body() != null && response.code() == 200) {
                        byte[] bytes = response.body().bytes();
                        response.body().close();
                        return Observable.just(bytes);
                    }
                    if (response != null && response.body() != null) {
                        response.body().close();
                    }
                } catch (Exception e) {
                    return Observable.error(e);
                }

                // Any other status ends here with a single null item instead of an error, so
                // subscribers must check for null. Exceptions from execute or reading become
                // onError.
                return Observable.just(null);
            }
        });
    }
}
