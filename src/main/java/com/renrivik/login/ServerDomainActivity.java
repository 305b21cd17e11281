/*
 * Activity where the user enters a server domain, and which sends them on to the next login step
 * once the entry is checked. ServerDomainView does the entry and calls back through
 * DomainEntryListener: a legacy server opens LoginActivity's server flow, and a SAML server opens
 * LoginWebViewActivity with the domain and the default identity provider. The navigator view's
 * left button acts as back, and every exit applies the shared back or forward transition. Permiso
 * is pointed at this activity in onCreate and onResume, and permission results are passed on to
 * it.
 */
package com.renrivik.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.greysonparrelli.permiso.Permiso;
import com.renrivik.RenriVikApplication;
import com.renrivik.R;
import com.renrivik.services.AuthenticationManager;
import com.renrivik.util.ViewUtils;
import com.renrivik.view.LoginNavigatorView;
import com.renrivik.view.login.ServerDomainView;

import javax.inject.Inject;

/**
 * Activity View for accepting the domain name.
 */
public class ServerDomainActivity extends AppCompatActivity implements ServerDomainView.DomainEntryListener {

    @Inject
    AuthenticationManager authManager;

    @BindView(R.id.server_domain_view)
    ServerDomainView serverDomainView;

    @BindView(R.id.login_navigator_view)
    LoginNavigatorView loginNavigatorView;

    @BindView(R.id.webview_app_bar)
    Toolbar toolbar;

    /**
     * Works only after ButterKnife.bind has filled toolbar; before that, setSupportActionBar
     * receives null.
     */
    public void setToolBar(int id) {
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setTitle(id);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Done again in onResume, so Permiso points at this activity whenever it returns to the
        // foreground.
        Permiso.getInstance().setActivity(this);
        // Fills authManager before setContentView and binding run.
        RenriVikApplication.getComponent(this).inject(this);

        setContentView(R.layout.server_domain_entry);

        // Must come before the lines below, which use the bound views.
        ButterKnife.bind(this);

        serverDomainView.setListener(this);
        // The domain view is given the navigator so it can drive that view's submit button, whose
        // text is set below.
        serverDomainView.setNavigatorView(loginNavigatorView);

        setToolBar(R.string.server_login_title);

        loginNavigatorView.setRightButtonText(R.string.submit_button_title);
        loginNavigatorView.setLeftButtonVisibility(View.VISIBLE);
        loginNavigatorView.setLeftButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        loginNavigatorView.setLeftButtonText(R.string.back);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Permiso.getInstance().setActivity(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retVal = super.onOptionsItemSelected(item);
        finish();
        ViewUtils.setOverrideForActivityBackTransition(this);
        return retVal;
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode,
            String[] permissions,
            int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Permiso.getInstance().onRequestPermissionResult(requestCode, permissions, grantResults);
    }

    public static Intent createIntent(Context context) {
        return new Intent(context, ServerDomainActivity.class);
    }

    @Override
    public void onBackPressed() {
        // The transition override is applied after super has closed the activity.
        super.onBackPressed();
        ViewUtils.setOverrideForActivityBackTransition(this);
    }

    @Override
    public void onLegacyServerDomain(String validatedDomain) {
        startActivity(LoginActivity.createServerIntent(this));
        ViewUtils.setOverrideForActivityForwardTransition(this);
    }

    @Override
    public void onSamlServerDomain(String validatedDomain, String defaultIdp) {
        // The SAML path passes the domain and the default identity provider to the web-view login.
        startActivity(LoginWebViewActivity.createServerIntent(validatedDomain, defaultIdp, this));
        ViewUtils.setOverrideForActivityForwardTransition(this);
    }
}
