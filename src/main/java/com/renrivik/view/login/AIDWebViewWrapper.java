/*
 * Hosts the app's OAuth2 login page in an embedded AIDWebView and turns its callbacks into either
 * a token for the caller or a hand-off to an external browser. A caller must call init first. init
 * builds the authorization URL with a fresh state value and loads it with fixed extra headers, and
 * that same state is needed later to extract the token. Page-loading callbacks drive a progress
 * bar and an error panel through the shared webviewErrorDetected and actualWebPageLoaded flags.
 * When a redirect URL carries both SAML query parameters, the key is saved to prefs and login
 * continues in a Custom Tab.
 */
package com.renrivik.view.login;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.customtabs.CustomTabsIntent;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.atlassian.id.android.ui.AIDWebView;
import com.atlassian.id.oauth2.AIDAuthorizationListener;
import com.atlassian.id.oauth2.util.AIDAuthUtils;
import com.renrivik.RenriVikApplication;
import com.renrivik.R;
import com.renrivik.aid.RenriVikAIDAuthToken;
import com.renrivik.aid.RenriVikAIDAuthTokenExtractor;
import com.renrivik.aid.RenriVikAIDOauth2RequestGenerator;
import com.renrivik.http.model.auth.Scopes;
import com.renrivik.login.LoginWebViewActivity;
import com.renrivik.pref.RenriVikPrefs;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class AIDWebViewWrapper extends FrameLayout implements AIDAuthorizationListener {

    private static final String RENRIVIK_AUTHORIZATION_URL_SCHEME = "renrivik";
    private static final String RENRIVIK_NATIVE_EXTRA_USER_AGENT_INFO = "RenriVik";

    // Extra headers sent along with the authorization request
    private static final String SAML_HEADER_KEY = "RENRIVIK-AUTH-FLOW";
    private static final String SAML_HEADER_VALUE = "support-saml";
    private static final String HTTP_RENRIVIK_AUTH_IDP = "RENRIVIK-AUTH-IDP";
    private static final String HTTP_RENRIVIK_AUTH_IDP_VALUE = "external-browser";
    /**
     * Built once in the static block and wrapped as unmodifiable, so every instance sends the same
     * two headers.
     */
    private static final Map<String, String> HEADERS;
    static {
        Map<String, String> headers = new HashMap<>();
        headers.put(SAML_HEADER_KEY, SAML_HEADER_VALUE);
        headers.put(HTTP_RENRIVIK_AUTH_IDP, HTTP_RENRIVIK_AUTH_IDP_VALUE);
        HEADERS = Collections.unmodifiableMap(headers);
    }

    private static final String OPENID_REDIRECT_COOKIE = "oid=1";

    /**
     * Set by the dependency component in initialize, not through a constructor argument; only
     * onAIDTokenReceived reads it, to store the SAML key.
     */
    RenriVikPrefs prefs;

    /**
     * Injected in initialize and passed to the request generator by initWebView, so injection must
     * have happened before init is called.
     */
    Scopes scopes;

    /**
     * Generated anew on each initWebView call; the same value goes into the authorization URL and
     * into the token extractor, which keeps the two paired for each load.
     */
    private String oauth2OpenIDState;

    @BindView(R.id.webView) AIDWebView webView;

    @BindView(R.id.progressBar) ProgressBar progressBar;

    @BindView(R.id.webview_error) RelativeLayout webviewError;

    @BindView(R.id.aid_webview_error_text) TextView webviewErrorText;

    /**
     * Set when the error panel is shown; only onPageLoaded clears it, and only after a mid-range
     * progress value has been seen.
     */
    private boolean webviewErrorDetected;
    private boolean actualWebPageLoaded;
    private boolean transitionAnimToWebComplete;

    private RenriVikAIDListener listener;

    public static final String SAML_IDP_URL_TO_LAUNCH = "url_to_launch";
    public static final String SAML_IDP_PRIVATE_KEY = "private_key";

    public AIDWebViewWrapper(Context context) {
        super(context);
        initialize();
    }

    public AIDWebViewWrapper(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public AIDWebViewWrapper(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public AIDWebViewWrapper(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initialize();
    }

    /**
     * Every constructor ends here. The layout is inflated into this frame and its views are bound,
     * then prefs and scopes are injected, so all fields are set before init runs.
     */
    private void initialize() {
        ButterKnife.bind(this, inflate(getContext(), R.layout.login_aid, this));
        RenriVikApplication.getComponent(getContext()).inject(this);
    }

    public interface RenriVikAIDListener {
        public void onAIDTokenReceived(RenriVikAIDAuthToken token);
    }

    /**
     * Loads the page, stores the listener that receives tokens, and makes a tap on the error panel
     * reload the page.
     */
    public void init(String url, LoginWebViewActivity activity, RenriVikAIDListener listener, boolean requireCertValidation, String email) {
        initWebView(url, activity, requireCertValidation, email);

        this.listener = listener;

        webviewError.setOnClickListener(reloadWebView);
    }

    /**
     * Re-runs the initializer that initWebView configured, so the URL, headers and state from the
     * last init call are used again.
     */
    public void reinit() {
        webView.initializer().initialize(true);
    }

    public void restoreState(Bundle state) {
        webView.restoreState(state);
    }

    public void reset() {
        // Unlike the other methods that delegate to the web view, this one checks for null, and it
        // passes the library's no-op callback because nothing waits on the result.
        if (webView!= null) {
            webView.reset(AIDWebView.NO_OP_CALLBACK);
        }
    }

    public boolean canGoBack() {
        return webView.canGoBack();
    }

    public void goBack() {
        webView.goBack();
    }

    public void reload() {
        webView.reload();
    }

    /**
     * The flag set here lets a later load that passes through mid-range progress hide the panel
     * again.
     */
    public void showAIDWebViewConnectionError() {
        webviewError.setVisibility(VISIBLE);
        webviewErrorText.setText(R.string.failed_to_load_aid_error_message);
        webviewErrorDetected = true;
    }

    private View.OnClickListener reloadWebView = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            reload();
        }
    };

    private void initWebView(String url, LoginWebViewActivity activity, boolean requireCertValidation, String email) {
        oauth2OpenIDState = AIDAuthUtils.generateOAuth2OpenIDState();
        // Certificate checks are skipped when requireCertValidation is false. The OAuth2 URL is
        // built from the injected scopes, the email and the new state, and the fixed headers and
        // extra user agent text are sent with it.
        webView.initializer().withListener(this)
                .withDebugMode(false)
                .ignoreSsl(!requireCertValidation)
                .withUrl(new RenriVikAIDOauth2RequestGenerator(scopes, email).getOauth2Url(url, oauth2OpenIDState))
                .withExtraUserAgentInfo(activity, RENRIVIK_NATIVE_EXTRA_USER_AGENT_INFO)
                .withHeaders(HEADERS)
                .initialize(true);
    }

    @Override
    public void onAIDConnectionError(String url, String failingUrl, int errorCode) {
        showAIDWebViewConnectionError();
    }

    @Override
    public void onPageLoading() {
        // Switches the error panel's text to the loading message, so a panel left visible from an
        // earlier failure reads as loading while a retry runs.
        webviewErrorText.setText(R.string.loading);
        progressBar.setVisibility(VISIBLE);
    }

    @Override
    public void onPageLoaded() {
        progressBar.setVisibility(INVISIBLE);
        // The panel is hidden only if a mid-range progress value was seen after an error; a load
        // that reports only 100 leaves the failure panel visible.
        if (actualWebPageLoaded) {
            webviewError.setVisibility(GONE);
            webviewErrorDetected = false;
            actualWebPageLoaded = false;
        }
    }


    @Override
    public void onPageLoadingProgressChange(int progress) {
        progressBar.setProgress(progress);
        // Both bounds are exclusive: after an error, progress 50 marks a real page load, while 10
        // or 90 do not.
        if (webviewErrorDetected && progress > 15 && progress < 85) {
            actualWebPageLoaded = true;
        }
    }

    @Override
    public boolean shouldHandleUrl(String url) {
        // The library decides whether this URL is an authorization redirect for the renrivik
        // scheme, and only such URLs reach onAIDTokenReceived.
        return AIDAuthUtils.isAuthorizationUrl(url, RENRIVIK_AUTHORIZATION_URL_SCHEME);
    }

    @Override
    public void onAIDTokenReceived(String url) {
        Uri uri = Uri.parse(url);
        if (shouldLaunchExternalForIDPVerification(uri)) {
            prefs.samlPrivateKey().set(uri.getQueryParameter(SAML_IDP_PRIVATE_KEY));
            launchToExternalBrowser(Uri.parse(uri.getQueryParameter(SAML_IDP_URL_TO_LAUNCH)));
        } else {
            // Otherwise the URL is parsed as a token response, checked against this load's state,
            // and passed to the listener given to init.
            RenriVikAIDAuthToken token = new RenriVikAIDAuthTokenExtractor(url, oauth2OpenIDState).extract();
            listener.onAIDTokenReceived(token);
        }
    }

    public void launchToExternalBrowser(Uri uri) {
        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
        // Start and exit use the same slide animations, and the toolbar takes the app's primary
        // colour.
        builder.setToolbarColor(ContextCompat.getColor(getContext(), R.color.colorPrimary))
                .setStartAnimations(getContext(), R.anim.activity_slide_in_left, R.anim.activity_slide_out_left)
                .setExitAnimations(getContext(), R.anim.activity_slide_in_left, R.anim.activity_slide_out_left)
                .setCloseButtonIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_arrow_back_white));
        CustomTabsIntent customTabsIntent = builder.build();
        try {
            customTabsIntent.launchUrl(getContext(), uri);
        } catch (ActivityNotFoundException ex) {
            // Shown when no activity on the device can open the tab, so the exception does not
            // propagate.
            Toast.makeText(getContext(), R.string.no_browser, Toast.LENGTH_LONG).show();
        }
    }

    public boolean shouldLaunchExternalForIDPVerification(Uri data) {
        // Returns false if either parameter is absent, which sends the URL down the normal token
        // path.
        return ((data.getQueryParameter(SAML_IDP_PRIVATE_KEY) != null) && (data.getQueryParameter(SAML_IDP_URL_TO_LAUNCH) != null));
    }
}
