/*
 * OkHttp interceptor that adds a Bearer Authorization header to requests bound for one configured
 * host. It reads the token from a CoralTokenStorage on each request and keeps the last non-null
 * token as a fallback for when storage returns null. update re-points it at new storage and a new
 * base URL.
 */
package com.renrivik.http;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class AuthenticationInterceptor implements Interceptor {

    public static final String AUTH_HEADER = "Authorization";

    private CoralTokenStorage tokenStorage;
    private String host;

    private String cachedToken;

    public AuthenticationInterceptor(CoralTokenStorage tokenStorage, String baseUrl) {
        setInternalState(tokenStorage, baseUrl);
    }

    private void setInternalState(CoralTokenStorage tokenStorage, String baseUrl) {
        this.tokenStorage = tokenStorage;
        try {
            // java.net.URL runs first, so a malformed base URL fails here with a wrapped
            // exception; the host kept is the one okhttp's HttpUrl parses, the same parser that
            // yields request hosts in intercept.
            host = new URL(baseUrl).getHost();
        } catch (MalformedURLException e) {
            //Unrecoverable
            throw new RuntimeException(e);
        }
        cachedToken = tokenStorage.getOAuthToken(); //update cachedToken
        host = HttpUrl.parse(baseUrl).host();
    }

    public void update(CoralTokenStorage tokenStorage, String baseUrl) {
        setInternalState(tokenStorage, baseUrl);
    }

    @Override public Response intercept(Chain chain) throws IOException {
        Request original = chain.request();

        String originalHost = original.url().host();
        if (!host.equals(originalHost)) return chain.proceed(original);

        // The token endpoint itself goes out without a header.
        if ("/v2/oauth/token".equals(original.url().encodedPath())) {
            return chain.proceed(original);
        }

        String oauthToken = tokenStorage.getOAuthToken();
        if (oauthToken != null) {
            //update cache
            cachedToken = tokenStorage.getOAuthToken();
        }
        //Fall back to cached if null
        if (oauthToken == null) {
            oauthToken = cachedToken;
        }
        if (oauthToken == null) return chain.proceed(original);

        Request request = original.newBuilder()
                .header(AUTH_HEADER, String.format("Bearer %s", oauthToken))
                .build();

        return chain.proceed(request);
    }

}
