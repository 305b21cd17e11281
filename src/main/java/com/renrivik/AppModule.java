/*
 * Supplies the application's shared objects, all derived from the single RenriVikApplication
 * passed to its constructor. These cover Android system services looked up through that
 * application as a Context, storage (SQLite helper, then Hipstor, then message repository), and
 * HTTP (an OkHttpClient and the chain AuthClient, AuthMechanismsService, SamlClient). They also
 * cover image loading, text span matchers, Rx schedulers and gateway bindings. Each method
 * receives its inputs as parameters, so dependencies between objects are expressed through
 * signatures. Factory classes such as AppModule_ProvideAuthClientFactory call these methods with
 * values pulled from other providers.
 */
package com.renrivik;

import android.accounts.AccountManager;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.drawable.Drawable;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.atlassian.android.core.analytics.AtlassianAnalyticsProvider;
import com.google.gson.Gson;
import com.renrivik.analytics.RenriVikAnalyticsContext;
import com.renrivik.analytics.RenriVikAnalyticsEventFactory;
import com.renrivik.api.HttpApi;
import com.renrivik.client.FeaturesClient;
import com.renrivik.client.SamlClient;
import com.renrivik.data.BinaryDownloader;
import com.renrivik.data.Cache;
import com.renrivik.data.EmoticonDrawableLoader;
import com.renrivik.data.ImageMemoryCache;
import com.renrivik.hipstor.RenriVikOpenHelper;
import com.renrivik.hipstor.Hipstor;
import com.renrivik.http.AuthClient;
import com.renrivik.http.model.auth.Scopes;
import com.renrivik.http.service.AuthMechanismsService;
import com.renrivik.http.util.logging.LogLevel;
import com.renrivik.net.BitmapDownloader;
import com.renrivik.net.GlideBitmapDownloader;
import com.renrivik.net.OkHttpBinaryDownloader;
import com.renrivik.permissions.PermissionRequestManager;
import com.renrivik.pref.RenriVikPrefs;
import com.renrivik.render.Async;
import com.renrivik.render.CacheImageProvider;
import com.renrivik.render.NetworkedImageProvider;
import com.renrivik.render.ScumbagifyMatcher;
import com.renrivik.render.Sync;
import com.renrivik.renderEngine.ImageProvider;
import com.renrivik.renderEngine.matchers.CodeMatcher;
import com.renrivik.renderEngine.matchers.EmoticonMatcher;
import com.renrivik.renderEngine.matchers.HexColorMatcher;
import com.renrivik.renderEngine.matchers.QuoteMatcher;
import com.renrivik.renderEngine.matchers.SpanMatcher;
import com.renrivik.repositories.HipstorMessageRepository;
import com.renrivik.repositories.MessageRepository;
import com.renrivik.services.AuthenticationManager;
import com.renrivik.util.GlideUtils;
import com.renrivik.view.message.MessageListViewFactory;
import com.renrivik.view.message.MessageListViewFactoryImpl;
import com.renrivik.xmpp.gateways.ChatStateGateway;
import com.renrivik.xmpp.gateways.MessageGateway;
import com.renrivik.xmpp.gateways.PacketGateway;
import com.renrivik.xmpp.gateways.PresenceGateway;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit.converter.GsonConverter;

import rx.Scheduler;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class AppModule {
    /**
     * The module's only state. Every Context this class returns is this application object, so the
     * system services obtained through it are tied to the application rather than to any activity.
     */
    private final RenriVikApplication app;

    public AppModule(RenriVikApplication app) {
        this.app = app;
    }

    Context provideContext() {
        return app;
    }

    /**
     * Each system-service method casts getSystemService to the manager class that matches the
     * constant passed. A mismatched pair would fail with ClassCastException when called.
     */
    TelephonyManager provideTelephonyManager(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    ConnectivityManager provideConnectivityManager(Context context) {
        return (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    NotificationManager provideNotificationManager(Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    InputMethodManager provideInputMethodManager(Context context) {
        return (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    SensorManager provideSensorService(Context context) {
        return (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    WindowManager provideWindowManager(Context context) {
        return (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    ClipboardManager provideClipboardManager(Context context) {
        return (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
    }

    AccountManager provideAccountManager(Context context) {
        return (AccountManager) context.getSystemService(Context.ACCOUNT_SERVICE);
    }

    AudioManager provideAudioManager(Context context) { return (AudioManager) context.getSystemService(Context.AUDIO_SERVICE); }

    /**
     * Returns the same object as provideContext, exposed under its concrete application type for
     * code that needs more than a Context.
     */
    RenriVikApplication provideApp() {
        return app;
    }

    GsonConverter provideGsonConverter(Gson gson) {
        return new GsonConverter(gson);
    }

    /**
     * Start of the storage chain: the helper returned here is the input of provideHipstor, whose
     * result is in turn the input of provideMessageRepository.
     */
    SQLiteOpenHelper provideSqliteOpenHelper(Context context) {
        return new RenriVikOpenHelper(context);
    }

    Hipstor provideHipstor(SQLiteOpenHelper helper) {
        // Logging is switched off before the instance is returned, so every Hipstor built by this
        // method starts with logging disabled.
        Hipstor hipstor = new Hipstor(helper);
        hipstor.setLogging(false);
        return hipstor;
    }

    MessageRepository provideMessageRepository(Hipstor hipstor) {
        return new HipstorMessageRepository(hipstor);
    }

    /**
     * Connect and read timeouts are 30 seconds each, and every other setting keeps OkHttp's
     * defaults. provideAuthClient and provideBinaryDownloader both take an OkHttpClient parameter.
     */
    OkHttpClient provideOkClient() {
        return new OkHttpClient().newBuilder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();
    }

    BinaryDownloader provideBinaryDownloader(OkHttpClient okHttpClient, Context context) {
        RenriVikPrefs prefs = providePrefs(context);
        OkHttpClient client = prefs.requireCertValidation().get() ? okHttpClient : TerriblyInsecureTrustManager.createInsecureOkhttpClient();
        return new OkHttpBinaryDownloader(client);
    }

    GlideUtils provideGlideUtils(HttpApi api) {
        return new GlideUtils(api);
    }

    BitmapDownloader provideBitmapDownloader(Context context, GlideUtils glideUtils) {
        return new GlideBitmapDownloader(context, glideUtils);
    }

    AtlassianAnalyticsProvider<RenriVikAnalyticsContext, RenriVikAnalyticsEventFactory> provideAnalyticsProvider(RenriVikAnalyticsEventFactory eventFactory) {
        return new AtlassianAnalyticsProvider<>(eventFactory);
    }

    /**
     * Builds a new RenriVikPrefs on every call. The method is also called directly inside this
     * class by provideBinaryDownloader, in addition to any use through injection.
     */
    RenriVikPrefs providePrefs(Context context) {
        return new RenriVikPrefs(context);
    }

    /**
     * Builds nothing itself and returns the manager held by the given HttpApi, so the result
     * shares whatever state that api object keeps.
     */
    AuthenticationManager provideAuthManager(HttpApi api) {
        return api.getAuthManager();
    }

    @Sync
    ImageProvider provideSyncImageProvider(Context context, Cache.Memory<String, Drawable> memoryCache) {
        return new CacheImageProvider(context, memoryCache);
    }

    @Async
    ImageProvider provideAsyncImageProvider(Context context, Cache.Memory<String, Drawable> memoryCache, BitmapDownloader downloader) {
        return new NetworkedImageProvider(context, memoryCache, downloader);
    }

    /**
     * Hands the cache the ActivityManager looked up from the same context, instead of a size
     * value.
     */
    Cache.Memory<String, Drawable> provideImageMemoryCache(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        return new ImageMemoryCache(activityManager);
    }

    MessageListViewFactory provideMessageViewFactory() {
        return new MessageListViewFactoryImpl();
    }

    /**
     * Five methods below all return SpanMatcher. The emoticon and Scumbagify matchers share one
     * EmoticonProvider, which provideEmoticonProvider maps from EmoticonDrawableLoader.
     */
    SpanMatcher provideEmoticonMatcher(EmoticonMatcher.EmoticonProvider emoticonProvider) {
        return new EmoticonMatcher(emoticonProvider);
    }

    SpanMatcher provideCodeMatcher() {
        return new CodeMatcher();
    }

    SpanMatcher provideScumbagifyMatcher(EmoticonMatcher.EmoticonProvider emoticonProvider) {
        return new ScumbagifyMatcher(emoticonProvider);
    }

    SpanMatcher provideQuoteMatcher() {
        return new QuoteMatcher();
    }

    SpanMatcher provideHexColorMatcher() {
        return new HexColorMatcher();
    }

    /**
     * Requests seven scopes. Removing a scope from this list removes it from the Scopes value
     * built here.
     */
    Scopes provideScopes() {
        return Scopes.with(
                Scopes.Scope.ADMIN_ROOM,
                Scopes.Scope.MANAGE_ROOMS,
                Scopes.Scope.ADMIN_GROUP,
                Scopes.Scope.SEND_MESSAGE,
                Scopes.Scope.VIEW_GROUP,
                Scopes.Scope.VIEW_MESSAGES,
                Scopes.Scope.VIEW_ROOM
        ).build();
    }

    PermissionRequestManager providePermissionRequestManager() {
        return new PermissionRequestManager();
    }

    /**
     * The API host is read from prefs when the client is built, so a later change to apiHost does
     * not alter an AuthClient that has already been returned. Auth traffic logging is turned off.
     */
    AuthClient provideAuthClient(RenriVikPrefs prefs, OkHttpClient client) {
        return AuthClient.with(prefs.apiHost().get())
                .logLevel(LogLevel.NONE)
                .client(client)
                .build();
    }

    /**
     * Both this method and provideSamlClient add nothing beyond wiring: the mechanisms service
     * comes from the AuthClient, and SamlClient wraps that service.
     */
    AuthMechanismsService provideAuthMechanismsService(AuthClient client) {
        return client.authMechanismsService();
    }

    SamlClient provideSamlClient(AuthMechanismsService authMechanismsService) {
        return new SamlClient(authMechanismsService);
    }

    FeaturesClient provideFeaturesClient() {
        return new FeaturesClient();
    }

    /**
     * Two Scheduler methods: Schedulers.io for background work and AndroidSchedulers.mainThread
     * for work that must run on the Android main thread.
     */
    Scheduler provideIoScheduler() {
        return Schedulers.io();
    }

    Scheduler provideMainScheduler() {
        return AndroidSchedulers.mainThread();
    }

    /**
     * Each of the three gateway methods returns its argument unchanged, so a concrete gateway can
     * be requested under the PacketGateway type.
     */
    PacketGateway provideChatStateGateway(ChatStateGateway gateway) {
        return gateway;
    }

    /**
     * Same pass-through pattern: the EmoticonDrawableLoader is handed back as the EmoticonProvider
     * used by the emoticon and Scumbagify matchers.
     */
    EmoticonMatcher.EmoticonProvider provideEmoticonProvider(EmoticonDrawableLoader emoticonDrawableLoader) {
        return emoticonDrawableLoader;
    }

    PacketGateway provideMessageGateway(MessageGateway gateway) {
        return gateway;
    }

    PacketGateway providePresenceGateway(PresenceGateway gateway) {
        return gateway;
    }
}
