/*
 * Builds a client for the authentication-mechanisms service: a Retrofit RestAdapter over OkHttp 3
 * with a Gson converter, whose service interface is wrapped by SmartAuthMechanismsService together
 * with a transform that adds retryWhen. Builder collects the host, an optional OkHttp client, the
 * log level and the retry factory, and prepends the scheme. The private constructor fills in
 * defaults for anything left null. After construction the wrapped service is the only thing
 * exposed.
 */
package com.renrivik.http;

import com.google.gson.Gson;
import com.renrivik.http.action.BackoffRetryFactory;
import com.renrivik.http.action.RetryWhenFactory;
import com.renrivik.http.service.AuthMechanismsService;
import com.renrivik.http.service.SmartAuthMechanismsService;
import com.renrivik.http.service.TransformGenerator;
import com.renrivik.http.util.logging.LogLevel;
import com.renrivik.http.util.logging.RetrofitLoggingUtility;
import com.jakewharton.retrofit.Ok3Client;

import okhttp3.OkHttpClient;

import retrofit.RestAdapter;
import retrofit.converter.GsonConverter;

import rx.Observable;

@SuppressWarnings({"unused", "FieldCanBeLocal"})
public class AuthClient {
    private static final String TAG = AuthClient.class.getSimpleName();

    private final AuthMechanismsService authMechanismsService;

    // lowerTierServer arrives as scheme plus host from Builder.build; a null client, log level or
    // retry factory is replaced by a new OkHttpClient, LogLevel.NONE or a BackoffRetryFactory.
    private AuthClient(String lowerTierServer, OkHttpClient client, LogLevel logLevel,
            RetryWhenFactory retryFactory) {
        if (client == null) client = new OkHttpClient();
        if (logLevel == null) logLevel = LogLevel.NONE;
        if (retryFactory == null) retryFactory = new BackoffRetryFactory();

        Gson gson = new Gson();

        RestAdapter adapter = new RestAdapter.Builder().setEndpoint(lowerTierServer)
                                                       .setClient(new Ok3Client(client))
                                                       .setConverter(new GsonConverter(gson))
                                                       .setLogLevel(
                                                               RetrofitLoggingUtility.getLogLevel(
                                                                       logLevel))
                                                       .build();

        TransformGenerator transformGenerator = createTransformGenerator(retryFactory);

        authMechanismsService =
                SmartAuthMechanismsService.from(adapter.create(AuthMechanismsService.class),
                        transformGenerator
                                                                                       );
    }

    // The transformer calls retryFactory.create() inside call, so each observable it is applied to
    // gets its own retry handler and retry state is not shared across requests.
    private TransformGenerator createTransformGenerator(final RetryWhenFactory retryFactory) {
        return new TransformGenerator() {
            @Override public <T> Observable.Transformer<T, T> getTransform() {
                return new Observable.Transformer<T, T>() {
                    @Override public Observable<T> call(Observable<T> tObservable) {
                        return tObservable.retryWhen(retryFactory.create());
                    }
                };
            }
        };
    }

    public static Builder with(String host) {
        return new Builder().host(host);
    }

    public AuthMechanismsService authMechanismsService() {
        return authMechanismsService;
    }

    // Fluent builder; every setter returns this, and values left unset reach the constructor as
    // null and get its defaults.
    public static class Builder {
        private String            host;
        private OkHttpClient      client;
        private LogLevel          logLevel;
        private RetryWhenFactory  retryFactory;
        private boolean           useHttps;

        public Builder() {
            // HTTPS is the default; setUseHttps(false) is needed for plain HTTP.
            useHttps = true;
        }

        public Builder host(String host) {
            this.host = host;
            return this;
        }

        public Builder client(OkHttpClient client) {
            this.client = client;
            return this;
        }

        public Builder logLevel(LogLevel level) {
            this.logLevel = level;
            return this;
        }

        public Builder backoffRetry(RetryWhenFactory factory) {
            this.retryFactory = factory;
            return this;
        }

        public Builder setUseHttps(boolean useHttps) {
            this.useHttps = useHttps;
            return this;
        }

        public AuthClient build() {
            String scheme = useHttps ? "https://" : "http://";
            return new AuthClient(scheme + host, client, logLevel, retryFactory);
        }
    }
}
