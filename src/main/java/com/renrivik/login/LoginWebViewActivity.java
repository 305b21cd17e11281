/*
 * Starts either in web-login mode, where the AID web view loads the URL from the intent extras,
 * or, when the intent carries data, in return mode, where the SAML verification view is shown and
 * SamlClient finishes the IDP transaction. Both paths meet in signIn, which stores the encrypted
 * code and group id and hands over to SigningInActivity. webViewInitialized records whether the
 * web view was ever set up; failure handling and Back read it to choose between the web view and
 * closing. The IDP subscription is kept so onDestroy can cancel it.
 */
package com.renrivik.login;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.atlassian.android.core.logging.Sawyer;
import com.renrivik.RenriVikApplication;
import com.renrivik.R;
import com.renrivik.aid.RenriVikAIDAuthToken;
import com.renrivik.aid.RenriVikAIDOauth2RequestGenerator;
import com.renrivik.client.SamlClient;
import com.renrivik.crypto.SimpleCrypto;
import com.renrivik.http.AuthClient;
import com.renrivik.http.model.auth.IDPTransactionResult;
import com.renrivik.http.util.logging.LogLevel;
import com.renrivik.pref.RenriVikPrefs;
import com.renrivik.services.AuthenticationManager;
import com.renrivik.util.ViewUtils;
import com.renrivik.view.login.AIDWebViewWrapper;
import com.renrivik.xmpp.RenriVikXmppService;

import javax.inject.Inject;

import okhttp3.OkHttpClient;

import rx.Scheduler;
import rx.Subscription;
import rx.functions.Action1;

/**
 * Web login (the OAuth authorize page, SAML included) for cloud accounts and for servers that
 * support it. The authorization code it gets back is stored for the signing-in screen. When the
 * identity provider ran in the browser, its return link comes back here through
 * UriHandlerActivity, and the code is fetched with the stored SAML private key.
 */
public class LoginWebViewActivity extends AppCompatActivity implements AIDWebViewWrapper.RenriVikAIDListener {
    private static final String TAG = LoginWebViewActivity.class.getSimpleName();

    /**
     * DOMAIN_EXTRA is set only by createServerIntent, and its absence is what isCloud takes to
     * mean a cloud login.
     */
    private static final String URL_EXTRA = "LoginWebViewActivity.Url";
    private static final String EMAIL_EXTRA = "LoginWebViewActivity.Email";
    private static final String DOMAIN_EXTRA = "LoginWebViewActivity.Domain";

    @Inject RenriVikApplication app;
    @Inject RenriVikXmppService api;
    @Inject RenriVikPrefs prefs;
    @Inject AuthenticationManager authManager;
    @Inject Scheduler ioScheduler;
    @Inject Scheduler mainScheduler;
    @Inject SimpleCrypto simpleCrypto;

    @BindView(R.id.webview_holder) AIDWebViewWrapper aidView;
    @BindView(R.id.webview_app_bar) Toolbar toolbar;
    @BindView(R.id.saml_login_verification) FrameLayout samlView;

    /**
     * False until initWebView runs; stays false for an activity created straight from an IDP
     * return link.
     */
    private boolean webViewInitialized;
    /**
     * Null until finishIdpTransaction first runs; each later call replaces it.
     */
    private Subscription idpSubscription;

    /**
     * No domain extra is set, so isCloud reports true for this intent.
     */
    public static Intent createCloudIntent(Context context, String email) {
        Intent intent = new Intent(context, LoginWebViewActivity.class);
        intent.putExtra(URL_EXTRA, RenriVikAIDOauth2RequestGenerator.RENRIVIK_WEBHOST_URL);
        intent.putExtra(EMAIL_EXTRA, email);
        return intent;
    }

    public static Intent createServerIntent(String domain, String url, Context context) {
        Intent intent = new Intent(context, LoginWebViewActivity.class);
        intent.putExtra(URL_EXTRA, url);
        intent.putExtra(DOMAIN_EXTRA, domain);
        return intent;
    }

    /**
     * The identity provider's return link, brought back to the web login that sent the user out.
     */
    public static Intent createIdpReturnIntent(Context context, Uri uri) {
        Intent intent = new Intent(context, LoginWebViewActivity.class);
        intent.setData(uri);
        // With CLEAR_TOP and SINGLE_TOP a running instance is reused, activities above it are
        // closed, and the link arrives through onNewIntent instead of a second web login.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection comes first because the title and the web view setup read prefs.
        RenriVikApplication.getComponent(this).inject(this);
        setContentView(R.layout.login_webview);
        ButterKnife.bind(this);

        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // A cloud login shows the app name, a server login the server title.
            actionBar.setTitle(isCloud() ? R.string.app_name : R.string.server_login_title);
            actionBar.setDisplayHomeAsUpEnabled(false);
        }

        // Data is present only when started from an IDP return link; in that case the web view is
        // never initialised.
        if (getIntent().getData() != null) {
            finishIdpTransaction();
        } else {
            initWebView();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // getIntent is not replaced here, so isCloud keeps reading the extras of the intent that
        // created the activity.
        if (intent.getData() != null) {
            finishIdpTransaction();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops the pending transaction's callbacks from reaching a destroyed activity.
        if (idpSubscription != null) {
            idpSubscription.unsubscribe();
        }
    }

    private boolean isCloud() {
        // For example createCloudIntent leaves the domain unset, so this is true;
        // createIdpReturnIntent sets no domain either, so a return-link activity also counts as
        // cloud.
        return getIntent().getStringExtra(DOMAIN_EXTRA) == null;
    }

    private void initWebView() {
        String email = getIntent().getStringExtra(EMAIL_EXTRA);
        // With no email extra, as for a server login, the stored email is used.
        if (email == null) {
            email = prefs.email().get();
        }
        // The activity serves as both Context and token listener; certificate checks follow the
        // stored setting.
        aidView.init(getIntent().getStringExtra(URL_EXTRA), this, this, prefs.requireCertValidation().get(), email);
        webViewInitialized = true;
    }

    @Override
    public void onAIDTokenReceived(RenriVikAIDAuthToken token) {
        // The token's code and group id take the same path as an IDP result.
        signIn(token.getCode(), token.getGroupId());
    }

    private void finishIdpTransaction() {
        // The verification view covers the web view while the code is fetched.
        samlView.setVisibility(View.VISIBLE);
        aidView.setVisibility(View.GONE);

        // The client targets the stored API host with logging off.
        AuthClient client = AuthClient.with(prefs.apiHost().get())
                .logLevel(LogLevel.NONE)
                .client(new OkHttpClient())
                .build();
        // The request runs on the IO scheduler and results come back on the main scheduler, since
        // both handlers change views and start activities.
        idpSubscription = new SamlClient(client.authMechanismsService())
                .finishIDPTransaction(prefs.samlPrivateKey().get())
                .subscribeOn(ioScheduler)
                .observeOn(mainScheduler)
                .subscribe(new Action1<IDPTransactionResult>() {
                    @Override
                    public void call(IDPTransactionResult result) {
                        // The key is removed on any result, valid or not, so it serves one
                        // transaction; on an error it is kept.
                        prefs.samlPrivateKey().delete();
                        if (result.isValid()) {
                            signIn(result.code, result.groupId);
                        } else {
                            onIdpTransactionFailed();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Sawyer.e(TAG, throwable, "Failed to finish the IDP transaction");
                        onIdpTransactionFailed();
                    }
                });
    }

    private void onIdpTransactionFailed() {
        Toast.makeText(this, R.string.saml_login_failed, Toast.LENGTH_LONG).show();
        // With no web view to return to, as after a cold start from a return link, the activity
        // closes.
        if (!webViewInitialized) {
            finish();
            return;
        }
        // Otherwise the user is put back on the web login to try again.
        samlView.setVisibility(View.GONE);
        aidView.setVisibility(View.VISIBLE);
        aidView.reinit();
    }

    /**
     * Shared end of both paths; the group id is stored beside the code for the signing-in screen.
     */
    private void signIn(String code, int groupId) {
        // Stored the way AuthenticationManager.startSignInProcess reads it.
        prefs.authorizationCode().set(simpleCrypto.encryptWithDeviceId(code));
        prefs.groupId().set(groupId);
        // The sign-in type follows isCloud: CLOUD without a domain, SERVER_OAUTH with one.
        startActivity(SigningInActivity.createIntent(this,
                isCloud() ? SigningInActivity.SignInType.CLOUD : SigningInActivity.SignInType.SERVER_OAUTH));
        ViewUtils.setOverrideForActivityForwardTransition(this);
        // Closing keeps the web login off the back stack.
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back first walks the web view's own history; only when it has none, or was never set up,
        // is the activity left.
        if (webViewInitialized && aidView.canGoBack()) {
            aidView.goBack();
            return;
        }
        super.onBackPressed();
        // The back transition is set only when the activity is actually left.
        ViewUtils.setOverrideForActivityBackTransition(this);
    }
}
