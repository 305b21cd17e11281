package com.renrivik.http.interceptor;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Turns an empty 204 response carrying a Location header into a plain-text response whose body is the
 * last path segment of that location (the created ID), so Retrofit can read it as a String.
 */
public enum  HackyPrivateMessageResponseInterceptor implements Interceptor {

    /**
     * A single stateless instance that can be shared by every client.
     */
    INSTANCE;

    @Override
    public Response intercept(Chain chain) throws IOException {
        Response response = chain.proceed(chain.request());

        if (response == null) {
            return null;
        } else {
            String location = response.header("Location");
            // Only a 204 with a Location header and a contentLength of 0 or -1 (unknown) is
            // rewritten.
            if (location == null || response.code() != 204 || response.body().contentLength() > 0) {
                return response;
            } else {
                // ".../messages/abc" gives "abc"; a location with no slash is used whole.
                String id = location.substring(location.lastIndexOf("/") + 1);
                Response wrapped = response.newBuilder()
                        .body(ResponseBody.create(MediaType.parse("text/plain"), id))
                        .build();
                return wrapped;
            }
        }
    }
}
