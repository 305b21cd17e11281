/*
 * Hosts the LoginView and a navigator bar. The cloud or server mode comes from the launching
 * intent and sets both the toolbar title and the view's mode. The view reports back through
 * AIDLoginViewListener. A submit stores the credentials in AuthenticationManager. If they are
 * accepted, it hides the keyboard, opens the signing-in screen with the matching sign-in type and
 * closes this screen. A cloud address entered in server mode gets an alert that must be dismissed.
 */
package com.renrivik.login;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.renrivik.RenriVikApplication;
import com.renrivik.R;
import com.renrivik.controls.AIDLoginViewListener;
import com.renrivik.services.AuthenticationManager;
import com.renrivik.util.KeyboardUtils;
import com.renrivik.util.ViewUtils;
import com.renrivik.view.LoginNavigatorView;
import com.renrivik.view.LoginView;

import javax.inject.Inject;

/**
 * Password login, for a cloud account whose group has SAML off or for a server without web login.
 * The credentials are stored and the signing-in screen connects with them.
 */
public class LoginActivity extends AppCompatActivity implements AIDLoginViewListener {

    private static final String CLOUD_MODE_EXTRA = "LoginActivity.CloudMode";

    @Inject AuthenticationManager authManager;

    @BindView(R.id.login_view) LoginView loginView;
    @BindView(R.id.login_navigator_view) LoginNavigatorView loginNavigatorView;
    @BindView(R.id.login_toolbar) Toolbar toolbar;

    public static Intent createCloudIntent(Context context) {
        return createIntent(context, true);
    }

    public static Intent createServerIntent(Context context) {
        return createIntent(context, false);
    }

    /**
     * Both public factories go through here, so an intent built by either always carries the mode
     * extra.
     */
    private static Intent createIntent(Context context, boolean cloudMode) {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra(CLOUD_MODE_EXTRA, cloudMode);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection comes first, so authManager is set before any view callback can reach signIn.
        RenriVikApplication.getComponent(this).inject(this);
        setContentView(R.layout.login);
        // Binding must follow setContentView, because the views are looked up in the layout just
        // set.
        ButterKnife.bind(this);

        // The default is false, so an intent built without the factories opens in server mode.
        boolean cloudMode = getIntent().getBooleanExtra(CLOUD_MODE_EXTRA, false);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(cloudMode ? R.string.cloud_login_title : R.string.server_login_title);
            // Up navigation is off; the navigator's left button serves as the way back.
            actionBar.setDisplayHomeAsUpEnabled(false);
        }

        loginView.setCloudMode(cloudMode);
        loginView.setAIDLoginViewListener(this);
        loginView.setNavigatorView(loginNavigatorView);

        loginNavigatorView.setRightButtonText(R.string.submit_button_title);
        loginNavigatorView.setLeftButtonVisibility(View.VISIBLE);
        loginNavigatorView.setLeftButtonText(R.string.back);
        // The left button goes through onBackPressed, so it gets the same keyboard hiding and back
        // transition as the system back key.
        loginNavigatorView.setLeftButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        loginView.onResume();
    }

    @Override
    public void onCloudInformationSubmit(String username, String password) {
        // The cloud and server submits differ only in the SignInType they pass on.
        signIn(username, password, SigningInActivity.SignInType.CLOUD);
    }

    @Override
    public void onServerInformationSubmit(String username, String password) {
        signIn(username, password, SigningInActivity.SignInType.SERVER);
    }

    private void signIn(String username, String password, SigningInActivity.SignInType signInType) {
        // Empty fields are refused and leave the user on this screen.
        if (!authManager.setUserNameAndPassword(username, password)) {
            return;
        }
        // This is only reached once the credentials are stored. finish() then removes this screen,
        // so backing out of signing-in does not return here.
        KeyboardUtils.hideKeyboard(this);
        startActivity(SigningInActivity.createIntent(this, signInType));
        ViewUtils.setOverrideForActivityForwardTransition(this);
        finish();
    }

    @Override
    public void onCloudAddressForServerLoginError() {
        // Back and outside taps cannot dismiss this alert. OK only closes it, and the entered
        // fields are left as they were.
        new AlertDialog.Builder(this)
                .setTitle(R.string.error_login_cloud_login_for_server_title)
                .setMessage(R.string.error_login_cloud_login_for_server_message)
                .setCancelable(false)
                .setPositiveButton(R.string.ok, null)
                .show();
    }

    @Override
    public void onBackPressed() {
        // The keyboard is hidden and the back transition set after the default back handling.
        super.onBackPressed();
        KeyboardUtils.hideKeyboard(this);
        ViewUtils.setOverrideForActivityBackTransition(this);
    }
}
