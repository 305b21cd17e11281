/*
 * Keeps one OkHttp client and a RenriVikClient service client built on it. Both share the host
 * read from prefs and the auth manager's token storage. updateClient and setApiHost rebuild them,
 * and the request methods use the current client field directly or through httpClient. Room and
 * user sync run a JSON POST synchronously and return IO and HTTP failures as response objects
 * flagged as errors instead of throwing. File sharing streams a multipart upload tagged for
 * cancelCall. Legacy v1 calls made before a session token exists wait in apiV1RequestQueue until
 * sendDelayedV1Requests or clearV1Requests.
 */
package com.renrivik.api;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import com.atlassian.android.core.logging.Sawyer;
import com.google.gson.Gson;
import com.renrivik.RenriVikApplication;
import com.renrivik.R;
import com.renrivik.TerriblyInsecureTrustManager;
import com.renrivik.crypto.SimpleCrypto;
import com.renrivik.events.DisconnectedEvent;
import com.renrivik.events.LogoutRequestedEvent;
import com.renrivik.http.AuthenticationInterceptor;
import com.renrivik.http.GzipRequestInterceptor;
import com.renrivik.http.RenriVikClient;
import com.renrivik.http.UpdatingCoralTokenStorage;
import com.renrivik.http.interceptor.HackyPrivateMessageResponseInterceptor;
import com.renrivik.http.model.FlagResponse;
import com.renrivik.http.model.RoomSyncRequest;
import com.renrivik.http.model.RoomSyncResponse;
import com.renrivik.http.model.SyncItem;
import com.renrivik.http.model.UserSyncRequest;
import com.renrivik.http.model.UserSyncResponse;
import com.renrivik.http.model.auth.OauthRefreshRequest;
import com.renrivik.http.model.auth.Scopes;
import com.renrivik.http.model.auth.TokenCreationResponse;
import com.renrivik.http.service.ApiV1Service;
import com.renrivik.http.service.EmoticonService;
import com.renrivik.http.service.FileService;
import com.renrivik.http.service.FlagService;
import com.renrivik.http.service.GroupService;
import com.renrivik.http.service.ReadStateService;
import com.renrivik.http.service.RoomService;
import com.renrivik.http.service.SmartAuthService;
import com.renrivik.http.service.UserService;
import com.renrivik.http.util.logging.LogLevel;
import com.renrivik.model.AuthToken;
import com.renrivik.model.ChatHost;
import com.renrivik.model.CoralApiError;
import com.renrivik.model.RenriVikSession;
import com.renrivik.model.User;
import com.renrivik.net.OKHttpClientManager;
import com.renrivik.net.ProgressStreamRequestBody;
import com.renrivik.pref.RenriVikPrefs;
import com.renrivik.repositories.SessionManager;
import com.renrivik.services.AuthenticationManager;
import com.renrivik.util.FileInfo;
import com.renrivik.util.JIDUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.inject.Inject;

import okhttp3.Call;
import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Buffer;

import retrofit.mime.TypedInput;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class HttpApi {
    private static final String TAG = "HttpApi";
    private static final String URL_ROOM_SYNC = "v2/sync/rooms";
    private static final String URL_USER_SYNC = "v2/sync/users";
    private static final String URL_SHARE_FILE_TO_1ON1 = "v2/user/%s/share/file";
    private static final String URL_SHARE_FILE_TO_ROOM = "v2/room/%d/share/file";
    public static final MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json");

    /**
     * Host name without a scheme. It is null until prefs or setApiHost supply one, and getBaseUri
     * refuses to build URLs while it is null.
     */
    protected String host;

    private final Scopes scopes; //required for the RenriVikClient

    private final RenriVikPrefs prefs;
    private final RenriVikApplication app;

    // service client built on top of the OkHttp client
    RenriVikClient httpClient;
    // underlying OkHttp client
    private OkHttpClient client = OKHttpClientManager.getOKHttpClient();
    /**
     * Only getBaseUri reads this flag; uploads through getBaseUriForUpload, the service client and
     * getInitalAuth always use https.
     */
    private boolean useHttps = true;
    /**
     * Each entry holds the function name under "func" and its argument map under "args";
     * makeV1Request adds entries when the session has no auth token.
     */
    List<Map<String, Object>> apiV1RequestQueue = new ArrayList<>();
    AuthenticationManager authManager;

    @Inject
    public HttpApi(RenriVikPrefs prefs, SessionManager sessionManager, RenriVikApplication app, SimpleCrypto crypto, Scopes scopes) {
        this.prefs = prefs;
        this.authManager = new AuthenticationManager(app, (prefs), this, sessionManager, crypto);
        this.app = app;
        this.scopes = scopes;
        updateClient();
    }

    public AuthenticationManager getAuthManager() {
        return authManager;
    }

    public void refreshClient() {
        updateClient();
    }

    /**
     * Rereads the host from prefs on each call, so a changed preference only takes effect on the
     * next refresh.
     */
    private void updateClient() {
        host = (prefs).apiHost().get();
        loadClient();
    }

    public void useHttp() {
        useHttps = false;
    }

    public void useHttps() {
        useHttps = true;
    }

    /**
     * Chooses the OkHttp client from the cert-validation preference. A newly chosen client that
     * has no interceptors gets them from setAuthOnHttpApiOkHttpClient during setHost.
     */
    public void setApiHost(String apiHost) {
        if (!prefs.requireCertValidation().get()) {
            Sawyer.d(TAG, "Certs won't be validated!");
            client = TerriblyInsecureTrustManager.createInsecureOkhttpClient();
            TerriblyInsecureTrustManager.nukeHttpsUrlConnection(apiHost);
        } else {
            Sawyer.d(TAG, "Certs will be validated!");
            client = OKHttpClientManager.getOKHttpClient();
            TerriblyInsecureTrustManager.unNukeHttpsUrlConnection();
        }
        // After the client is chosen, so the service client is built on it with its interceptors.
        setHost(apiHost);
    }


    /**
     * Needs both a host and token storage. With either missing it drops any existing httpClient,
     * so service getters such as rooms() then throw NullPointerException until a later load
     * succeeds.
     */
    private void loadClient () {


            if (host != null && authManager.getTokenStorage() != null) {
                Sawyer.d(TAG, "Loading new httpclient");

                // Interceptors go onto client first, because the service client is built on
                // whatever client holds at this point.
                setAuthOnHttpApiOkHttpClient();
                httpClient = RenriVikClient.with(String.format(Locale.US, "https://%s", host), (UpdatingCoralTokenStorage) authManager.getTokenStorage())
                        .client(client)
                        .logLevel(LogLevel.NONE)
                        .scopes(scopes)
                        .build();
            } else if (httpClient != null) {
                Sawyer.d(TAG, "Clearing interceptors & httpclient from HttpAPI, did not have auth token or host");
                httpClient = null;
            }
    }

    /**
     * An empty interceptor list is taken to mean a fresh client, which is rebuilt with the
     * authentication, private-message response and gzip interceptors in that order. Otherwise only
     * existing AuthenticationInterceptor instances receive the new token storage and base URL;
     * nothing is added.
     */
    private void setAuthOnHttpApiOkHttpClient() {
          //add interceptors to the OkHttp client
            if (client.interceptors().isEmpty()) {
                // first time we will not have the interceptors added, so modify client and build it.
                client = client.newBuilder()
                        .addInterceptor(new AuthenticationInterceptor(authManager.getTokenStorage(),
                                (String.format(Locale.US, "https://%s", host))))
                        .addInterceptor(HackyPrivateMessageResponseInterceptor.INSTANCE)
                        .addInterceptor(new GzipRequestInterceptor())
                        .build();
            } else {
                for (Interceptor interceptor : client.interceptors()) {
                    if (interceptor instanceof AuthenticationInterceptor) {
                        Sawyer.d(TAG, "updating AuthenticationInterceptor");

                        // no need to add them again since we have same okhttpclient but update
                        ((AuthenticationInterceptor) interceptor).update(authManager.getTokenStorage(), (String.format(Locale.US, "https://%s", host)));
                    }
                }
            }

    }

    /**
     * getBaseUri already carries auth_token as a query parameter, so this throws
     * IllegalStateException when the host or OAuth token is missing. The expand and fields
     * parameters limit which room attributes come back.
     */
    public RoomSyncResponse syncRooms(boolean fullSync, Map<String, String> roomVersions) {
        Uri uri = getBaseUri().buildUpon()
                .appendEncodedPath(URL_ROOM_SYNC)
                .appendQueryParameter("expand", "changedRooms")
                .appendQueryParameter("fields", "xmpp_jid,id,is_guest_accessible,guest_access_url,photo_url,owner,is_archived,is_deleted,name,privacy,topic,version")
                .build();
        return syncRooms(uri.toString(), fullSync, roomVersions);
    }

    /**
     * Runs synchronously on the calling thread. Body-writing or network IO failures return a
     * response with only error set. Non-success codes also carry the code and any parsed server
     * message.
     */
    public RoomSyncResponse syncRooms(String url, boolean fullSync, Map<String, String> roomVersions) {
        RoomSyncRequest syncRequest = new RoomSyncRequest(fullSync, roomVersions);
        Gson gson = new Gson();
        String json = gson.toJson(syncRequest);
        RequestBody body = RequestBody.create(MEDIA_TYPE_JSON, json);
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();
        // The body is copied into a separate buffer only to log the JSON. A string-based
        // RequestBody can be written more than once, so the call below still sends the full body.
        Buffer sink = new Buffer();
        try {
            request.body().writeTo(sink);
        } catch (IOException e) {
            Sawyer.e(TAG, e, "Exception writing Room sync body");
            return getErrorRoomSyncResponse();
        }
        Sawyer.d(TAG, "Sync Rooms Request: %s", sink.readUtf8());
        Call call = client.newCall(request);
        try {
            Response resp = call.execute();
            String response = resp.body().string();
            Sawyer.d(TAG, "Sync Rooms Response: %s", response);
            Sawyer.d(TAG, "Sync Rooms Response Code: %s", resp.code());
            // For example, 204 with an empty body makes Gson return null, which the branch below
            // replaces with an empty change list.
            if (isSyncResponseSuccessful(resp.code())) {
                RoomSyncResponse roomSyncResponse = gson.fromJson(response, RoomSyncResponse.class);
                if (roomSyncResponse == null) {
                    // 204 no content: an empty body, so nothing changed
                    roomSyncResponse = new RoomSyncResponse();
                    roomSyncResponse.changedRooms = new ArrayList<>();
                }
                roomSyncResponse.responseCode = resp.code();
                return roomSyncResponse;
            } else {
                RoomSyncResponse roomSyncResponse = new RoomSyncResponse();
                // For a 401 with a JSON error body, the result has error true, code 401, and the
                // server's message and error type.
                mapErrorToSyncItem(resp, response, roomSyncResponse, gson);
                return roomSyncResponse;
            }

        } catch (IOException e) {
            Sawyer.e(TAG, e, "IO Exception calling User Sync");
            return getErrorRoomSyncResponse();
        }
    }

    private RoomSyncResponse getErrorRoomSyncResponse() {
        RoomSyncResponse response = new RoomSyncResponse();
        response.error = true;
        return response;
    }

    /**
     * Fills responseMessage and responseType from a CoralApiError parse when possible. A body that
     * fails to parse, or parses to null so that getMessage throws, is only logged. error and
     * responseCode are set in every case.
     */
    private void mapErrorToSyncItem(Response resp, String response, SyncItem roomSyncResponse, Gson gson) {
        try {
            CoralApiError error = gson.fromJson(response, CoralApiError.class);
            roomSyncResponse.responseMessage = error.getMessage();
            roomSyncResponse.responseType = error.getErrorType();
        } catch(Exception e) {
            //unmarshalling error
            Sawyer.e(TAG, "IllegalStateException trying to convert deserialize JSON");
        }
        roomSyncResponse.error = true;
        roomSyncResponse.responseCode = resp.code();
    }

    /**
     * Same URL building as the room sync, with user fields and changedUsers expansion, and the
     * same exceptions for a missing host or token.
     */
    public UserSyncResponse syncUsers(boolean fullSync, Map<String, String> userVersions) {
        Uri uri = getBaseUri().buildUpon()
                .appendEncodedPath(URL_USER_SYNC)
                .appendQueryParameter("expand", "changedUsers")
                .appendQueryParameter("fields", "xmpp_jid,id,email,photo_url,is_archived,is_deleted,name,mention_name,title,timezone,version")
                .build();
        return syncUsers(uri.toString(), fullSync, userVersions);
    }

    /**
     * Mirrors the room sync request path: JSON POST, logging of the body, empty-body success
     * mapped to an empty changedUsers list, and errors returned as a flagged UserSyncResponse.
     */
    public UserSyncResponse syncUsers(String url, boolean fullSync, Map<String, String> userVersions) {
        UserSyncRequest syncRequest = new UserSyncRequest(fullSync, userVersions);
        Gson gson = new Gson();
        String json = gson.toJson(syncRequest);
        RequestBody body = RequestBody.create(MEDIA_TYPE_JSON, json);
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();
        Buffer sink = new Buffer();
            try {
                request.body().writeTo(sink);
            } catch (IOException e) {
                Sawyer.e(TAG, e, "Exception writing User sync body");
                return getErrorUserSyncResponse();
            }
        Sawyer.d(TAG, "Sync Users Request: %s", sink.readUtf8());
        Call call = client.newCall(request);
        try {
            Response resp = call.execute();
            String response = resp.body().string();
            Sawyer.d(TAG, "Sync Users Response: %s", response);
            Sawyer.d(TAG, "Sync Users Response Code: %s", resp.code());
            if (isSyncResponseSuccessful(resp.code())) {
                UserSyncResponse userSyncResponse = gson.fromJson(response, UserSyncResponse.class);
                if (userSyncResponse == null) {
                    // 204 no content: an empty body, so nothing changed
                    userSyncResponse = new UserSyncResponse();
                    userSyncResponse.changedUsers = new ArrayList<>();
                }
                userSyncResponse.responseCode = resp.code();
                return userSyncResponse;
            } else {
                //there was an unknown error from the server
                UserSyncResponse userSyncResponse = new UserSyncResponse();
                mapErrorToSyncItem(resp, response, userSyncResponse, gson);
                return userSyncResponse;
            }

        } catch (IOException e) {
            Sawyer.e(TAG, e, "IO Exception calling User Sync");
            return getErrorUserSyncResponse();
        }
    }

    /**
     * Subscribes on the IO scheduler and delivers the flag or the error on the main thread. It
     * needs httpClient to be loaded, because flags() dereferences it.
     */
    public void checkForFlag(Action1<FlagResponse> onSuccess, Action1<Throwable> onError) {
        flags().get().
                observeOn(AndroidSchedulers.mainThread()).
                subscribeOn(Schedulers.io()).
                subscribe(onSuccess, onError);
    }

    private UserSyncResponse getErrorUserSyncResponse(){
        UserSyncResponse response = new UserSyncResponse();
        response.error = true;
        return response;
    }

    private Uri getBaseUri() {
        if (host == null) {
            throw new IllegalStateException("API call request before host has been determined.");
        }
        if (authManager.getOAuthToken() == null) {
            throw new IllegalStateException("API call requested before OAuth token determined.");
        }
        return new Uri.Builder()
                .scheme(useHttps ? "https" : "http")
                .encodedAuthority(host)
                .appendQueryParameter("auth_token", authManager.getOAuthToken())
                .build();
    }

    /**
     * These service accessors delegate to httpClient, which is null whenever loadClient found no
     * host or no token storage.
     */
    public RoomService rooms() {
        return httpClient.rooms();
    }

    public UserService users(){
        return httpClient.users();
    }

    public FlagService flags(){
        return httpClient.flags();
    }

    public GroupService group() {
        return httpClient.group();
    }

    public EmoticonService emoticons() {
        return httpClient.emoticons();
    }

    public ReadStateService readStateService() {
        return httpClient.readState();
    }

    public ApiV1Service v1Api() {
        return httpClient.v1Api();
    }

    public SmartAuthService auth() {
        return httpClient.auth();
    }

    public FileService files() {
        return httpClient.files();
    }



    /**
     * Package-private so callers in this package can change the host. Every change rebuilds the
     * service client through loadClient.
     */
    void setHost(String host) {
        this.host = host;
        loadClient();
    }

    /**
     * Picks the 1:1 path when the target is a User and the room path otherwise. The upload URL is
     * built without the auth_token query parameter that getBaseUri adds.
     */
    public UploadState shareFile(Context context, Object tag, ChatHost share, String message, FileInfo fileInfo, HttpProgressApiCallback progressCallback) {
        String path = share instanceof User ? String.format(URL_SHARE_FILE_TO_1ON1, share.id) : String.format(URL_SHARE_FILE_TO_ROOM, share.id);
        Uri uri = getBaseUriForUpload().buildUpon()
                .appendEncodedPath(path)
                .build();


        ContentResolver cR = context.getContentResolver();
        MimeTypeMap mime = MimeTypeMap.getSingleton();
        MediaType mType;
        // Turns the content resolver's MIME type into a file extension and parses that. Any
        // exception along the way falls back to application/unknown.
        try {
            mType = MediaType.parse(mime.getExtensionFromMimeType(cR.getType(fileInfo.getUri())));
        } catch (Exception e) {
            mType = MediaType.parse("application/unknown");
        }

        Map<String, String> bodyMap = new HashMap<>();
        bodyMap.put("message", message);
        Gson gson = new Gson();

        try {
            InputStream inputStream = cR.openInputStream(fileInfo.getUri());

            // The multipart/related body carries a JSON metadata part with the message, then a
            // file part with the display name. The file is streamed through
            // ProgressStreamRequestBody, which forwards progress to the callback.
            RequestBody body = new MultipartBody.Builder()
                    .setType(MediaType.parse("multipart/related"))
                    .addPart(Headers.of("Content-Disposition", "attachment; name=\"metadata\""), RequestBody.create(MediaType.parse("application/json"), gson.toJson(bodyMap)))
                    .addPart(Headers.of("Content-Disposition", String.format("attachment; name=\"file\"; filename=\"%s\"", fileInfo.getName())), new ProgressStreamRequestBody(mType, fileInfo.getSize(), inputStream) {
                        @Override
                        protected void onProgressUpdate(int progress) {
                            progressCallback.onProgress(progress);
                        }
                    })
                    .build();

            // The tag lets cancelCall find this call among the dispatcher's queued and running
            // calls.
            Request request = new Request.Builder()
                    .tag(tag)
                    .url(uri.toString())
                    .post(body)
                    .build();
            Call call = client.newCall(request);
            Response response = call.execute();

            // Any 2xx code counts as COMPLETE. For example, 201 completes, while 409 fails and is
            // reported through Sawyer.wtf with the code and body text.
            UploadState state = response.code() >= 200 && response.code() < 300 ? UploadState.COMPLETE : UploadState.FAILED;

            if (state == UploadState.FAILED)
                Sawyer.wtf(TAG, new UnexpectedResponseException(response.code(), response.body().string()), " Unexpected error in HttpApi");
            else
                response.close();

            return state;
        } catch (SocketException e) {
            return UploadState.CANCELLED;
        } catch (Exception e) {
            if ("Canceled".equals(e.getMessage()))
                return UploadState.CANCELLED;
            Sawyer.e(TAG, e, "Failed to share file");
            return UploadState.FAILED;
        }
    }

    private Uri getBaseUriForUpload() {
        return new Uri.Builder()
                .scheme("https")
                .encodedAuthority(host)
                .build();
    }

    /**
     * Cancels every queued or running call on the client's dispatcher whose request tag equals the
     * given tag.
     */
    public void cancelCall(Object tag) {
        for (Call call : client.dispatcher().queuedCalls())
            if (call.request().tag().equals(tag))
                call.cancel();
        for (Call call : client.dispatcher().runningCalls())
            if (call.request().tag().equals(tag))
                call.cancel();
    }

    /**
     * Plain synchronous GET through the current client. It returns null on IO failure, so callers
     * must check for null and close a returned response.
     */
    public Response executeRequestForURL(String url) {
        try {
            return client.newCall(new Request.Builder().url(url).build()).execute();
        } catch (IOException e) {
            Sawyer.e(TAG, e, "IOException Making Request for render url: %s", url);
            return null;
        }
    }

    /**
     * Builds a separate RenriVikClient for the given host and storage on the current OkHttp
     * client, so it works before loadClient has a host. The local variable shadows the client
     * field.
     */
    public Observable<TokenCreationResponse> getInitalAuth(UpdatingCoralTokenStorage storage, String host){

        RenriVikClient client = RenriVikClient.with(String.format(Locale.US, "https://%s", host),
                storage)
                .client(this.client)
                .logLevel(LogLevel.NONE)
                .scopes(scopes)
                .build();
        return client.auth().getOAuthTokenWithRefreshTokenAsync(OauthRefreshRequest.getAuthorizationGrantRequest(storage, scopes));
    }

    /**
     * Only CLOUD and SERVER_OAUTH sessions can trigger a logout here, and only for a
     * TokenExpiredException. That case posts a bad-credentials LogoutRequestedEvent and returns
     * true; every other case returns false.
     */
    public boolean logoutIfTokenInvalid(Throwable throwable, boolean silently) {
        boolean logout = false;
        if (authManager.getSessionType() == RenriVikSession.SessionType.CLOUD || authManager.getSessionType() == RenriVikSession.SessionType.SERVER_OAUTH) {
            logout = throwable instanceof RenriVikClient.TokenExpiredException;
            if (logout)
                new LogoutRequestedEvent(app.getString(R.string.oauth_token_error_message), DisconnectedEvent.DisconnectType.BAD_CREDENTIALS, null, silently).post();
        }
        return logout;
    }

    private class UnexpectedResponseException extends Exception {
        UnexpectedResponseException(int code, String response) {
            // For example, code 500 with body "oops" gives the message "500 - oops".
            super(String.format("%d - %s", code, response));
        }
    }

    public void clearV1Requests() {
        apiV1RequestQueue.clear();
    }

    /**
     * Replays each queued call on the IO scheduler without waiting for results, then empties the
     * queue. Failures are only logged by makeV1Request.
     */
    public void sendDelayedV1Requests() {
        for (Map<String, Object> requestMap : apiV1RequestQueue) {
            makeV1Request((String) requestMap.get("func"), (Map<String, String>) requestMap.get("args")).subscribeOn(Schedulers.io()).subscribe();
        }
        clearV1Requests();
    }

    /**
     * A read failure, a failed call or a queued call all produce no item. switchIfEmpty then emits
     * LegacyPreferences.INVALID, so a subscriber always gets exactly one value.
     */
    public Observable<LegacyPreferences> getV1Preferences() {
        return makeV1Request("get_preferences", new HashMap<String, String>())
                .flatMap(response -> {
                    try {
                        final String json = readTypedInput(response.getBody());
                        return Observable.just(new Gson().fromJson(json, LegacyPreferences.class));
                    } catch (IOException e) {
                        Sawyer.e(TAG, e, "Error converting notification prefs");
                        return Observable.empty();
                    }
                }).switchIfEmpty(Observable.just(LegacyPreferences.INVALID));
    }


    /**
     * Fire-and-forget: the call runs on the IO scheduler, and its result and errors are dropped
     * after logging.
     */
    public void savePushNotificationPrefs(Map<String, String> params) {
        makeV1Request("set_push_notif_prefs", params).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe();
    }

    public void savePreferences(Map<String, String> params) {
        makeV1Request("save_preferences", params).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe();
    }

    /**
     * Modifies the caller's args map by adding token and, when a user is present, user_id and
     * group_id taken from the user's JID. Errors are logged and turned into an empty Observable,
     * so subscribers never see onError.
     */
    private Observable<retrofit.client.Response> makeV1Request(final String func, final Map<String, String> args) {
        AuthToken authToken = null;
        if (app.getCurrentSession() != null)
            authToken = app.getCurrentSession().authToken;
        if (authToken != null) {
            args.put("token", authToken.token);
            Sawyer.i(TAG, "Making API request: %s", func);
            if (app.getCurrentSession() != null && app.getCurrentSession().user != null) {
                args.put("user_id", String.valueOf(JIDUtils.getJidUserId(app.getCurrentSession().user.jid)));
                args.put("group_id", JIDUtils.getJidGroupId(app.getCurrentSession().user.jid));
            }
            // only argument names are logged, the args carry the auth token
            return v1Api().v1apiCall(func, args)
                    .doOnNext(response -> {
                        Sawyer.d(TAG, "Successfuly sent func:%s args: %s", func, args.keySet());
                        Sawyer.d(TAG, "Response was: %s", response.getStatus());
                    })
                    .onErrorResumeNext(e -> {
                        Sawyer.e(TAG, "Failed to make v1 request func: %s args: %s", func, args.keySet());
                        return Observable.empty();
                    });
        } else {
            // no session token yet, queue the request until sendDelayedV1Requests
            final Map<String, Object> requestParamsMap = new HashMap<>();
            requestParamsMap.put("func", func);
            requestParamsMap.put("args", args);
            // The args map is stored as passed, so the token and ids are added only when the
            // request is replayed with a session present.
            apiV1RequestQueue.add(requestParamsMap);
            return Observable.empty();
        }
    }

    /**
     * Allocates exactly input.length() bytes and reads until read returns 0 or less. Once the
     * array is full the remaining length is 0, so read returns 0 and the loop ends.
     */
    private String readTypedInput(TypedInput input) throws IOException {
        byte[] inputBytes = new byte[(int) input.length()];
        InputStream in = input.in();
        int bytesReadTotal = 0;
        int bytesRead;

        while ((bytesRead = in.read(inputBytes, bytesReadTotal, inputBytes.length - bytesReadTotal)) > 0) {
            bytesReadTotal += bytesRead;
        }

        return new String(inputBytes, 0, inputBytes.length, "UTF-8");
    }


    /**
     * Accepts exactly the codes 200 through 207. For example, 204 passes, while 208 and 304 fail.
     */
    public static boolean isSyncResponseSuccessful(int code) {
        return code == 200 //ok, sync succeeded
                || code == 204 //no content
                || code == 206 //partial content
                || code == 201 //created
                || code == 202 //accepted
                || code == 207 //multi-status
                || code == 203 //non-authoritative information
                || code == 205;
    }

    /**
     * shareFile calls this from the upload body's onProgressUpdate. That runs while the request is
     * written, which happens on the thread that called shareFile.
     */
    public interface HttpProgressApiCallback {
        void onProgress(int progress);
    }
}
