package com.atlassian.id.android.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.atlassian.id.android.logging.Logger;
import com.atlassian.id.android.logging.debug.DebugLogger;
import com.atlassian.id.android.util.AndroidUtils;
import com.atlassian.id.android.util.AssertionUtils;
import com.atlassian.id.oauth2.AIDAuthorizationListener;

import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.Map;

/**
 * <p>
 * Web view used for the OAuth 2.0 login flow.
 * </p><p>
 * The web view is configured and loaded through {@link #initializer()}. The configured
 * {@link AIDAuthorizationListener} is notified of page loading progress, connection errors
 * and of the urls it chooses to handle.
 * </p><p>
 * Only one initializer can be in use at a time; requesting it while it is in use throws an exception.
 * </p>
 */
@SuppressWarnings({"checkstyle:linelength", "PMD.LongVariable", "PMD.FanOutComplexity", "checkstyle:whitespacearound"})
public class AIDWebView extends WebView implements ResettableWebView {
    private static final String TAG = "AIDWebView";

    /** Logger for this view. Logging is disabled until enabled through the initializer's debug mode. */
    protected final Logger debugLogger = new DebugLogger();

    /** When the view has been detached from the window */
    private boolean detached = false;

    /** Instance of {@code AIDWebViewInitializer} that assists in initializing the {@link WebView}. */
    private AIDWebViewInitializer initializer;

    /**
     * Reset call back.
     */
    public interface ResetCallBack {
        /**
         * Called when the clean up has finished.
         */
        void onResetComplete();

    }

    /**
     * Web chrome client that forwards the page loading progress to the listener.
     */
    private static class AIDWebViewChromeClient extends WebChromeClient {
        /** Instance of the {@link com.atlassian.id.oauth2.AIDAuthorizationListener} that is used to notify the calling Activity of important events. */
        private final AIDAuthorizationListener listener;

        /** Constructor of {@link WebChromeClient}. Accepts the {@link AIDAuthorizationListener} from the main {@link com.atlassian.id.android.ui.AIDWebView}. */
        private AIDWebViewChromeClient(final AIDAuthorizationListener listener) {
            // Make sure the listener is not null and assign it to receive events within this client.
            this.listener = AssertionUtils.checkArgument(listener, "listener can not be null.");
        }


        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Notify the listener that the page loading progress has changed.
            listener.onPageLoadingProgressChange(newProgress);

            super.onProgressChanged(view, newProgress);
        }
    }

    /**
     * Web view client that forwards page events and handled urls to the listener.
     */
    private static class AIDWebViewClient extends WebViewClient {
        /** Instance of the {@link com.atlassian.id.android.logging.Logger}. */
        private final Logger debugLogger;

        /** Instance of the {@link com.atlassian.id.oauth2.AIDAuthorizationListener} that is used to notify the calling Activity of important events. */
        private final AIDAuthorizationListener listener;
        private final boolean ignoreSsl;

        /** Constructor of {@link WebViewClient}. Accepts the {@link AIDAuthorizationListener} and {@link Logger} from the main {@link com.atlassian.id.android.ui.AIDWebView}. */
        private AIDWebViewClient(final AIDAuthorizationListener listener, Logger debugLogger, boolean ignoreSsl) {
            // Make sure the listener is not null and assign it to receive events within this client.
            this.listener = AssertionUtils.checkArgument(listener, "listener can not be null.");

            // Assign the logger.
            this.debugLogger = debugLogger;

            this.ignoreSsl = ignoreSsl;
        }

        @Override
        public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
            debugLogger.debug(TAG, "shouldOverrideUrlLoading()");
            boolean result = false;
            debugLogger.debug(TAG, String.format("url loading: %s", url));
            if (debugLogger.canLog()) {
                debugLogger.debug(TAG, String.format("Cookie: %s", CookieManager.getInstance().getCookie(url)));
            }

            // If the configured listener is not null and wants to handle this url.
            if (listener != null && listener.shouldHandleUrl(url)) {

                // Hand the url over to the listener.
                debugLogger.debug(TAG, "Calling AIDAuthorizationListener.onAIDTokenReceived()");
                listener.onAIDTokenReceived(url);

                if (view instanceof ResettableWebView) {
                    ((ResettableWebView) view).reset(NO_OP_CALLBACK);
                }
                result = true;
            }

            debugLogger.debug(TAG, String.format("shouldOverrideUrlLoading() result: %b", result));
            return result;


        }

        @Override
        public void onReceivedError(final WebView view, final int errorCode, final String description,
                                    final String failingUrl) {
            // Notify the user of connection errors.
            listener.onAIDConnectionError(failingUrl, description, errorCode);
        }

        @Override
        public void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
            // Notify the user of loading progress.
            listener.onPageLoading();
        }

        @Override
        public void onPageFinished(final WebView view, final String url) {
            // Notify the delegate that the page has finished loading.
            listener.onPageLoaded();
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            if (!ignoreSsl) {
                // The default implementation will handle the SSL certificate error appropriately
                super.onReceivedSslError(view, handler, error);
            } else {
                handler.proceed();
            }
        }
    }

    /**
     * When an {@link AIDWebView} is initialized using the {@link #initializer()} object
     * the system can configure the client, listener and cookie manager.
     */
    public static class AIDWebViewInitializer {
        /** Logger shared with the {@link AIDWebView}. */
        private final Logger debugLogger;

        /** Instance of the <b>AIDAuthorizationListener</b> that is used to notify the calling Activity of important events. */
        private AIDAuthorizationListener listener;

        /** The url that will be initially loaded into the web view. */
        private String url;

        /** Extra information appended to the user agent of the web view. */
        private String extraUserAgentInfo;

        /** Context used to look up the default user agent. */
        private Context context;

        /** When true this allows JavaScript to run within the web views context. */
        private boolean enableJavaScript = true;

        /** Used to determine if the builder can be used by the calling method. If not then an exception will be thrown.*/
        private boolean locked = false;

        private String cookie;
        private Map<String, String> headers;
        private boolean ignoreSsl = false;

        /** Instance of the com.atlassian.id.android.ui.AIDWebView */
        private final AIDWebView webView;

        private AIDWebViewInitializer(final AIDWebView webView, final Logger logger) {
            this.webView = webView;
            this.debugLogger = logger;
            this.headers = new HashMap<>();
        }

        /**
         * Configure an {@link AIDAuthorizationListener} to handle OAuth 2.0 response in the {@link AIDWebView}.
         *
         * @param listener the {@link AIDAuthorizationListener} that will consume all events within the login {@link AIDWebView}.
         *
         * @return This object allowing for chaining of calls to set methods.
         */
        public AIDWebViewInitializer withListener(final AIDAuthorizationListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Enable or disable logging for the {@link AIDWebView}.
         *
         * @param isDebug when <tt>true</tt> enable logging for the {@link AIDWebView} logger.
         *
         * @return This object allowing for chaining of calls to set methods.
         */
        public AIDWebViewInitializer withDebugMode(final boolean isDebug) {
            debugLogger.setCanLog(isDebug);
            return this;
        }

        /**
         * Use this method to set the initial URL that will kick off the OAuth 2.0 flow within the web view.
         *
         * @param url              String representation of the OAuth 2.0 login url.
         *
         * @return This object allowing for chaining of calls to set methods.
         */
        public AIDWebViewInitializer withUrl(final String url) {
            this.url = url;
            return this;
        }

        /**
         * Configure whether JavaScript is enabled in the web view.
         *
         * @param enable if <tt>true</tt> then {@link WebSettings#setJavaScriptEnabled(boolean)} is enabled for the {@link AIDWebView}
         *
         * @return This object allowing for chaining of calls to set methods.
         */
        public AIDWebViewInitializer enableJavaScript(final boolean enable) {
            this.enableJavaScript = enable;
            if (!enable) {
                debugLogger.warn(TAG, "AID login pages won't behave nicely without JavaScript enabled.");
            }
            return this;
        }

        public AIDWebViewInitializer withExtraUserAgentInfo(final Context context, final String extraUserAgentInfo) {
            this.context = context;
            this.extraUserAgentInfo = extraUserAgentInfo;
            return this;
        }

        public AIDWebViewInitializer ignoreSsl(final boolean ignore) {
            this.ignoreSsl = ignore;
            return this;
        }

        public AIDWebViewInitializer withCookie(String cookie) {
            this.cookie = cookie;
            return this;
        }

        public AIDWebViewInitializer withHeaders(final Map<String, String> headers) {
            if(headers != null) {
                this.headers = headers;
            }
            return this;
        }

        /**
         * Appends the extra user agent info to the user agent of the web view. When the web view has no
         * user agent, the default user agent (or "Android") is used as the base.
         *
         * @param settings settings of the {@link AIDWebView web view}.
         */
        private void setUserAgentString(final WebSettings settings) {
            if (!TextUtils.isEmpty(extraUserAgentInfo)) {

                debugLogger.debug(TAG, "Setting extra UserAgent info: " + extraUserAgentInfo);
                String result = settings.getUserAgentString();

                // Check if the result is null or empty.
                if (TextUtils.isEmpty(result)) {
                    // If we are running on Jelly Bean MR1 or above use built-in user agent.
                    if (context != null && AndroidUtils.checkAndroidSDKVersion(Build.VERSION_CODES.JELLY_BEAN_MR1)) {
                        result = getUAStringJB();
                    } else {
                        result = "Android";
                    }
                }

                // Append the string with the agent string parameter.
                debugLogger.debug(TAG, "Setting UserAgent: " + result + " " + extraUserAgentInfo.trim());

                settings.setUserAgentString(result + " " + extraUserAgentInfo.trim());

            }
        }

        /**
         * Returns the default user agent string of the web view, available from Jelly Bean MR1.
         *
         * @return default user agent created by the {@link android.webkit.WebView}.
         */
        @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
        private String getUAStringJB() {
            String result = WebSettings.getDefaultUserAgent(context);
            debugLogger.debug(TAG, "Default UserAgent string is: " + result);
            return result;
        }

        /**
         * Once the properties have been set on the builder this method must be called before the {@link AIDWebView} can be used.
         *
         * @param clearCookies when <tt>true</tt> and cookies exist, the web view is reset before it is configured.
         */
        @SuppressLint("SetJavaScriptEnabled")
        public void initialize(final boolean clearCookies) {

            try {
                // Create the default web view client and configure that listener.
                webView.setWebViewClient(new AIDWebViewClient(AssertionUtils.checkNotNull(listener, "listener is required"), debugLogger, ignoreSsl));

                // Create the default web chrome client and configure that listener.
                webView.setWebChromeClient(new AIDWebViewChromeClient(listener));

                // Applies the settings and loads the url once the optional reset has finished.
                ResetCallBack resetCallBack = new ResetCallBack() {
                    @Override
                    public void onResetComplete() {

                        // By the time we arrive here, it's possible that the View has been detached.
                        if (webView != null && !webView.detached) {

                            final WebSettings settings = webView.getSettings();
                            settings.setSavePassword(false);

                            // Allow JavaScript to be enabled for this web view.
                            if (enableJavaScript) {
                                debugLogger.debug(TAG, "Enabling JavaScript for WebView.");
                                settings.setJavaScriptEnabled(true);
                            }

                            // If the agent string is present then alter the user-agent property so server side logins
                            // can detect the application.
                            if (!TextUtils.isEmpty(extraUserAgentInfo)) {
                                setUserAgentString(settings);
                            }

                            if (!TextUtils.isEmpty(cookie)) {
                                debugLogger.debug(TAG, String.format("Setting cookie [url=%s, cookie=%s]", url, cookie));
                                if (AndroidUtils.checkAndroidSDKVersion(Build.VERSION_CODES.LOLLIPOP)) {
                                    setCookieLollipop();
                                } else {
                                    CookieManager.getInstance().setCookie(url, cookie);
                                }
                            }

                            // Conditionally load the url if present.
                            if (!TextUtils.isEmpty(url)) {
                                webView.doLoadUrl(url, headers);
                            }
                            debugLogger.debug(TAG, "AIDWebView initialized.");
                        } else {
                            debugLogger.debug(TAG, "Was no longer attached or webview was null!");
                        }
                    }
                };


                if (clearCookies && CookieManager.getInstance().hasCookies()) {
                    webView.reset(resetCallBack);
                } else {
                    resetCallBack.onResetComplete();
                }
            } finally {
                // Last thing to do is unlock the initializer so it can be reused.
                debugLogger.debug(TAG, "Releasing AIDWebView.Initializer lock.");
                locked = false;
            }
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        private void setCookieLollipop() {
            CookieManager.getInstance().setCookie(url, cookie, new ValueCallback<Boolean>() {
                @Override
                public void onReceiveValue(Boolean result) {
                    debugLogger.debug(TAG, result ? "Cookie set successfully." : "Failed to set cookie.");
                }
            });
        }
    }

    /**
     * No op call back.
     */
    public static final ResetCallBack NO_OP_CALLBACK = new ResetCallBack() {
        @Override
        public void onResetComplete() {
            // Do nothing.
        }
    };


    /**
     * Create an instance of the {@link AIDWebView}.
     *
     * @param context  instance of the {@link Context} that will manage the {@link AIDWebView}.
     */
    public AIDWebView(final Context context) {
        super(context);
    }

    public AIDWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AIDWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @TargetApi(21)
    public AIDWebView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Deprecated
    public AIDWebView(Context context, AttributeSet attrs, int defStyleAttr, boolean privateBrowsing) {
        super(context, attrs, defStyleAttr, privateBrowsing);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        debugLogger.debug(TAG, "attached");
        detached = false;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        detached = true;
    }

    /**
     * Loads the url directly. This is not recommended; the url should be set through the {@link AIDWebViewInitializer}.
     *
     * @param url the url to load
     */
    @Override
    public void loadUrl(String url) {
        debugLogger.warn(TAG, String.format("'loadUrl()' called with url '%s'. This is not recommended. Please use '%s' to set the url to be loaded for this WebView.", url, AIDWebViewInitializer.class.getName()));
        if (debugLogger.canLog()) {
            debugLogger.debug(TAG, "Cookie: " + CookieManager.getInstance().getCookie(url));
        }
        super.loadUrl(url);
    }

    /**
     * Loads the url configured by the {@link AIDWebViewInitializer}.
     *
     * @param url the url to load
     * @param headers additional http headers sent with the request
     */
    private void doLoadUrl(final String url, Map<String, String> headers) {
        debugLogger.debug(TAG, "Loading url: " + url);
        if (debugLogger.canLog()) {
            debugLogger.debug(TAG, "Cookie: " + CookieManager.getInstance().getCookie(url));
        }
        super.loadUrl(url, headers);
    }

    public void onScrollChanged(int l, int t) {
        super.onScrollChanged(l, t, l, t);
    }

    @Override
    public void reset(final ResetCallBack resetCallBack) {
        this.clearCache(true);
        this.clearHistory();
        debugLogger.debug(TAG, "WebView.clearCache() called!");
        debugLogger.debug(TAG, String.format("Android SDK: version=%s, codeName=%s", Build.VERSION.SDK_INT, Build.VERSION.CODENAME));

        if (AndroidUtils.checkAndroidSDKVersion(Build.VERSION_CODES.LOLLIPOP)) {
            removeCookiesLollipop(resetCallBack);
        } else {

            removeCookiesLegacy(resetCallBack);
        }
    }

    @SuppressWarnings("PMD.AccessorMethodGeneration")
    private void removeCookiesLegacy(final ResetCallBack resetCallBack) {
        // Clear all the cookies in the web view.
        debugLogger.debug(TAG, "Calling cookieManager.removeAllCookies()");
        final CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();

        // Communicate with the cookieManager.
        debugLogger.debug(TAG, "Calling CookieSyncManager.getInstance().sync()");
        CookieSyncManager.getInstance().sync();

        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                debugLogger.debug(TAG, "Waiting for Cookie cleanup to finish.");
                int attemptCounter = 0;
                while (!checkCookiesDeleted() && attemptCounter < 500) {
                    debugLogger.debug(TAG, "Cookie cleanup in progress, will check again in 50ms.");
                    attemptCounter += 50;
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        debugLogger.error(TAG, "Something bad happened with Thread.sleep().", e);
                        break;
                    }
                }
                debugLogger.debug(TAG, "Cookie cleanup finished.");
                // Make sure to do the callback on the main thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        resetCallBack.onResetComplete();
                    }
                });
            }

            private boolean checkCookiesDeleted() {
                return !cookieManager.hasCookies();
            }
        });
    }

    @SuppressWarnings("PMD.AccessorMethodGeneration")
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void removeCookiesLollipop(final ResetCallBack resetCallBack) {
        // Clear all the cookies in the web view.
        final CookieManager cookieManager = CookieManager.getInstance();
        debugLogger.debug(TAG, "Calling cookieManager.removeAllCookies()");
        cookieManager.removeAllCookies(new ValueCallback<Boolean>() {
            @Override
            public void onReceiveValue(Boolean success) {
                debugLogger.debug(TAG, success ? "Successfully removed all cookies." : "Failed to remove cookies.");
                // Make sure to do the callback on the main thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        resetCallBack.onResetComplete();
                    }
                });
            }
        });
    }

    /**
     * Returns the initializer and locks it until it has been initialized, so only one caller can use it at a time.
     *
     * @return the initializer
     */
    @SuppressWarnings({"PMD.CallSuperInConstructor","PMD.AccessorMethodGeneration"})
    public synchronized AIDWebViewInitializer initializer() {
        if (initializer == null) {
            initializer = new AIDWebViewInitializer(this, debugLogger);
        }

        if (initializer.locked) {
            debugLogger.warn(TAG, "AIDWebView.initializer() called while Initializer was locked.");
            throw new ConcurrentModificationException("Only one thread can access an instance of '" + AIDWebViewInitializer.class.getName() + "' at a time.");
        }
        initializer.locked = true;

        return initializer;
    }

}
