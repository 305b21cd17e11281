/*
 * Assembles the REST API client: one OkHttp client, one Retrofit RestAdapter with a Gson converter
 * and a custom error handler, and a set of service interfaces wrapped with retry transforms. The
 * constructor fills in defaults and adds the authentication, private-message and gzip interceptors
 * only when the client lacks an AuthenticationInterceptor. It then builds the adapter and the auth
 * service, and only after that chooses the transform for the other services, because the re-auth
 * generators take the auth service. RenriVikErrorHandler turns expired-token responses into
 * TokenExpiredException, and Builder gathers the inputs.
 */
package com.renrivik.http;

import com.atlassian.android.core.logging.Sawyer;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.renrivik.http.action.BackoffRetryFactory;
import com.renrivik.http.action.RetryWhenFactory;
import com.renrivik.http.interceptor.HackyPrivateMessageResponseInterceptor;
import com.renrivik.http.model.MessageMetaData;
import com.renrivik.http.model.adapter.MessageMetadataAdapter;
import com.renrivik.http.model.auth.OAuthError;
import com.renrivik.http.model.auth.Scopes;
import com.renrivik.http.service.ApiV1Service;
import com.renrivik.http.service.AuthService;
import com.renrivik.http.service.BackOffAndReAuthTransformGenerator;
import com.renrivik.http.service.EmoticonService;
import com.renrivik.http.service.FileService;
import com.renrivik.http.service.FlagService;
import com.renrivik.http.service.GroupService;
import com.renrivik.http.service.ReAuthTransformGenerator;
import com.renrivik.http.service.ReadStateService;
import com.renrivik.http.service.RoomService;
import com.renrivik.http.service.SmartApiV1Service;
import com.renrivik.http.service.SmartAuthService;
import com.renrivik.http.service.SmartEmoticonService;
import com.renrivik.http.service.SmartFileService;
import com.renrivik.http.service.SmartFlagService;
import com.renrivik.http.service.SmartGroupService;
import com.renrivik.http.service.SmartReadStateService;
import com.renrivik.http.service.SmartRoomService;
import com.renrivik.http.service.SmartUserService;
import com.renrivik.http.service.TransformGenerator;
import com.renrivik.http.service.UserService;
import com.renrivik.http.util.logging.LogLevel;
import com.renrivik.http.util.logging.RetrofitLoggingUtility;
import com.jakewharton.retrofit.Ok3Client;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import retrofit.ErrorHandler;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.converter.GsonConverter;

import rx.Observable;

@SuppressWarnings({"unused", "FieldCanBeLocal"})
public class RenriVikClient {
    // Pattern given to Gson for every Date field the adapter reads and writes; it has no zone
    // part, so parsed times use the JVM's default time zone.
    public static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";
    private static final    String TAG  = RenriVikClient.class.getSimpleName();
    private static final Object LOCK = new Object();

    private final SmartAuthService   authService;
    private final RoomService        roomService;
    private final UserService        userService;
    private final GroupService       groupService;
    private final EmoticonService    emoticonService;
    private final FileService        fileService;
    private       ApiV1Service       apiV1Service;
    private final FlagService        flagService;
    private final ReadStateService   readStateService;
    private final CoralTokenStorage  tokenStorage;

    private RenriVikClient(final UpdatingCoralTokenStorage tokenStorage, String lowerTierServer, OkHttpClient client, LogLevel logLevel,
            Scopes defaultScopes, RetryWhenFactory retryFactory) {
        if (client == null) client = new OkHttpClient();
        if (logLevel == null) logLevel = LogLevel.NONE;
        if (retryFactory == null) retryFactory = new BackoffRetryFactory();


        // The anonymous TransformGenerator below can only capture a final local, and retryFactory
        // was reassigned above, so its value is copied here.
        final RetryWhenFactory finalRetryFactory = retryFactory;

        // Dates are read to the second: the pattern can't take the six fractional-second digits
        // (microseconds), so the text after the seconds is left unread. MessageMetaData is parsed
        // by its own adapter.
        Gson gson = new GsonBuilder().setDateFormat(DATE_FORMAT)
                                     .registerTypeAdapter(MessageMetaData.class, new MessageMetadataAdapter())
                                     .create();

        // Interceptors are added only when the client has no AuthenticationInterceptor. When a client from an earlier
        // build is reused, its AuthenticationInterceptor is pointed at the new storage and server
        // instead. This keeps duplicate interceptors from piling up.
        if (!hasAuthenticationInterceptor(client)) {
            client = client.newBuilder()
                    .addInterceptor(new AuthenticationInterceptor(tokenStorage, lowerTierServer))
                    .addInterceptor(HackyPrivateMessageResponseInterceptor.INSTANCE)
                    .addInterceptor(new GzipRequestInterceptor())
                    .build();
        } else {
            // Every AuthenticationInterceptor found is updated, so a reused client starts sending
            // this build's tokens to this build's server.
            for (Interceptor interceptor: client.interceptors()) {
                if (interceptor instanceof AuthenticationInterceptor) {
                    Sawyer.d(TAG, "updating AuthenticationInterceptor");
                    AuthenticationInterceptor authenticationInterceptor = (AuthenticationInterceptor)interceptor;
                    authenticationInterceptor.update(tokenStorage, lowerTierServer);
                }
            }
        }

        // RenriVikErrorHandler turns Retrofit failures into TokenExpiredException where it
        // applies, so service calls surface that type instead of a plain RetrofitError.
        RestAdapter adapter = new RestAdapter.Builder().setEndpoint(lowerTierServer)
                                                       .setClient(new Ok3Client(client))
                                                       .setConverter(new GsonConverter(gson))
                                                       .setLogLevel(RetrofitLoggingUtility.getLogLevel(logLevel))
                                                       .setErrorHandler(new RenriVikErrorHandler())
                                                       .build();

        // Plain retry transform: retryWhen with a fresh handler from finalRetryFactory for each
        // observable it is applied to.
        TransformGenerator transformGenerator = new TransformGenerator() {
            @Override public <T> Observable.Transformer<T, T> getTransform() {
                return new Observable.Transformer<T, T>() {
                    @Override public Observable<T> call(Observable<T> tObservable) {
                        return tObservable.retryWhen(finalRetryFactory.create());
                    }
                };
            }
        };

        // The auth service always gets the plain retry transform, never a re-auth one, and it must
        // exist before the re-auth generators below, which take it as an argument.
        authService = SmartAuthService.from(adapter.create(AuthService.class), transformGenerator, tokenStorage, defaultScopes);
        TransformGenerator serviceTransformGenerator = transformGenerator;
        // With refresh support, the room, user, group, emoticon, file and flag services get
        // backoff plus re-authentication; without it they get the plain retry transform.
        if (tokenStorage.supportsRefresh()) {
            serviceTransformGenerator = new BackOffAndReAuthTransformGenerator(tokenStorage, authService, retryFactory);
        }

        roomService = SmartRoomService.from(adapter.create(RoomService.class), serviceTransformGenerator);
        userService = SmartUserService.from(adapter.create(UserService.class), serviceTransformGenerator);
        groupService = SmartGroupService.from(adapter.create(GroupService.class), serviceTransformGenerator);
        emoticonService = SmartEmoticonService.from(adapter.create(EmoticonService.class), serviceTransformGenerator);
        fileService = SmartFileService.from(adapter.create(FileService.class), serviceTransformGenerator);
        // The v1 API always uses the plain retry transform, even when refresh is supported.
        apiV1Service = SmartApiV1Service.from(adapter.create(ApiV1Service.class), transformGenerator);
        flagService = SmartFlagService.from(adapter.create(FlagService.class), serviceTransformGenerator);
        // Read state gets re-authentication without the backoff generator when refresh is
        // supported, and a null generator otherwise.
        readStateService = SmartReadStateService.from(adapter.create(ReadStateService.class), tokenStorage.supportsRefresh() ? new ReAuthTransformGenerator(tokenStorage, authService) : null);

        this.tokenStorage = tokenStorage;
    }

    // Scans only the application interceptors from interceptors(), not network interceptors, and
    // stops at the first AuthenticationInterceptor.
    private static boolean hasAuthenticationInterceptor(OkHttpClient client) {
        for (Interceptor interceptor: client.interceptors()) {
            if (interceptor instanceof AuthenticationInterceptor) return true;
        }
        return false;
    }

    // Starts a Builder with the two required inputs; host here is the full base URL including its
    // scheme.
    public static Builder with(String host, UpdatingCoralTokenStorage tokenStorage) {
        return new Builder().host(host).tokenStorage(tokenStorage);
    }

    public RoomService rooms() {
        return roomService;
    }

    public UserService users() {
        return userService;
    }

    public EmoticonService emoticons() {
        return emoticonService;
    }

    public GroupService group() { return groupService; }

    public ReadStateService readState() {
        return readStateService;
    }

    public SmartAuthService auth() {
        return authService;
    }

    public FileService files() {
        return fileService;
    }

    public ApiV1Service v1Api() {
        return apiV1Service;
    }

    public FlagService flags() {
        return flagService;
    }

    // Fluent builder; an unset client, log level and retry factory reach the constructor as null
    // and are defaulted there, while scopes go to SmartAuthService as given.
    public static class Builder {
        private OkHttpClient client;
        private String host;
        private LogLevel logLevel;
        private Scopes scopes;
        private RetryWhenFactory retryFactory;
        private UpdatingCoralTokenStorage tokenStorage;

        public Builder tokenStorage(UpdatingCoralTokenStorage tokenStorage) {
            this.tokenStorage = tokenStorage;
            return this;
        }

        public Builder host(String host) {
            this.host = host;
            return this;
        }

        public Builder client(OkHttpClient client) {
            this.client = client;
            return this;
        }

        public Builder logLevel(LogLevel logLevel) {
            this.logLevel = logLevel;
            return this;
        }

        public Builder scopes(Scopes scopes) {
            this.scopes = scopes;
            return this;
        }

        public Builder backoffRetry(RetryWhenFactory factory) {
            this.retryFactory = factory;
            return this;
        }

        public RenriVikClient build() {
            return new RenriVikClient(tokenStorage, host, client, logLevel, scopes, retryFactory);
        }
    }

    private static class RenriVikErrorHandler implements ErrorHandler {

        public RenriVikErrorHandler() {}

        /**
         * Checks in order: no response or a network error returns the original error; HTTP 401
         * becomes TokenExpiredException; HTTP 400 whose OAuth error body says "invalid_grant" also
         * becomes one. For example, a 400 with error "invalid_request" falls through and the
         * original RetrofitError is returned.
         */
        @Override public Throwable handleError(RetrofitError cause) {
            Response response = cause.getResponse();
            if (response == null || cause.getKind() == RetrofitError.Kind.NETWORK) {
                return cause;
            }

            if (response.getStatus() == 401) {
                return new TokenExpiredException(cause);
            }

            if (response.getStatus() == 400) {
                try {
                    OAuthError authError = (OAuthError) cause.getBodyAs(OAuthError.class);
                    if (authError != null && "invalid_grant".equals(authError.error)) return new TokenExpiredException(cause);
                } catch (Throwable throwable) {
                    Sawyer.e(TAG, "Was unable to parse error!");
                }
            }

            return cause;
        }
    }

    // Marks an expired or rejected token. The RetrofitError is kept in its own field so getCause
    // can return it with that type; the no-argument form has a null cause.
    public static class TokenExpiredException extends RuntimeException {
        private final RetrofitError cause;

        public TokenExpiredException() {
            this.cause = null;
        }
        public TokenExpiredException(RetrofitError cause) {
            super(cause);
            this.cause = cause;
        }

        @Override public RetrofitError getCause() {
            return cause;
        }
    }

}
