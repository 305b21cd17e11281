/*
 * Runs the first login screen and acts as the LoginContext that login views query for the toolbar
 * and navigator. onCreate injects, inflates, binds views, titles the toolbar, turns the
 * navigator's right button into Next and posts the chooser's enter animation. Next reads the
 * chooser selection. On true it clears the four stored hosts, points the HTTP API at the api host
 * read back afterwards and opens EmailSAMLActivity; on false it opens ServerDomainActivity. Both
 * paths then apply the forward transition.
 */
package com.renrivik.activities;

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
import com.renrivik.analytics.PerfAnalyticsMonitor;
import com.renrivik.api.HttpApi;
import com.renrivik.login.EmailSAMLActivity;
import com.renrivik.login.ServerDomainActivity;
import com.renrivik.pref.RenriVikPrefs;
import com.renrivik.services.AuthenticationManager;
import com.renrivik.services.RenriVikNotificationManager;
import com.renrivik.util.ViewUtils;
import com.renrivik.view.LoginChooserView;
import com.renrivik.view.LoginNavigatorView;
import com.renrivik.view.login.LoginContext;
import com.renrivik.xmpp.RenriVikXmppService;

import javax.inject.Inject;

/**
 * The signed-out screen: the cloud/server chooser. Next opens the e-mail step for cloud accounts
 * and the server-domain step for servers.
 */
public class SignedOutActivity extends AppCompatActivity implements LoginContext {

    @Inject RenriVikApplication app;
    @Inject RenriVikXmppService api;
    @Inject RenriVikPrefs prefs;
    @Inject AuthenticationManager authManager;
    @Inject RenriVikNotificationManager notificationManager;
    @Inject PerfAnalyticsMonitor perfAnalyticsManager;
    @Inject HttpApi httpApi;

    /**
     * Null until ButterKnife.bind runs in onCreate.
     */
    @BindView(R.id.login_chooser_view) LoginChooserView loginChooserView;
    @BindView(R.id.login_navigator_view) LoginNavigatorView loginNavigatorView;
    @BindView(R.id.signed_out_toolbar) Toolbar toolbar;

    public static Intent createIntent(Context context) {
        return new Intent(context, SignedOutActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RenriVikApplication.getComponent(this).inject(this);
        setContentView(R.layout.signed_out);
        // Binding must come after setContentView because the views are looked up in the inflated
        // layout; before it, the three @BindView fields are null.
        ButterKnife.bind(this);

        // Uses the same setToolBar that LoginContext exposes, which also installs the toolbar as
        // the action bar.
        setToolBar(R.string.app_name);
        loginNavigatorView.setLeftButtonVisibility(View.GONE);
        loginNavigatorView.setRightButtonText(R.string.next);
        loginNavigatorView.setRightButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showNextStep();
            }
        });

        // The header is measured only after layout, so the enter animation waits for it.
        loginChooserView.post(new Runnable() {
            @Override
            public void run() {
                loginChooserView.playEnterAnimation(SignedOutActivity.this, getToolBarHeight()).start();
            }
        });
    }

    private void showNextStep() {
        if (loginChooserView.getSelection()) {
            // A server chosen earlier left its hosts in prefs; the cloud steps use the defaults.
            prefs.connectHost().delete();
            prefs.boshHost().delete();
            prefs.chatHost().delete();
            prefs.apiHost().delete();
            // Read after the deletes, so the API host becomes whatever apiHost().get() returns
            // when nothing is stored.
            httpApi.setApiHost(prefs.apiHost().get());
            startActivity(EmailSAMLActivity.createIntent(this));
        } else {
            startActivity(ServerDomainActivity.createIntent(this));
        }
        // Runs after startActivity in both branches, so the override applies to the activity just
        // started.
        ViewUtils.setOverrideForActivityForwardTransition(this);
    }

    @Override
    public int getScreenWidth() {
        // Width in pixels of the whole display, not of this window.
        return getResources().getDisplayMetrics().widthPixels;
    }

    @Override
    public int getToolBarHeight() {
        // Returns 0 until the toolbar has been laid out.
        return toolbar.getHeight();
    }

    @Override
    public void setToolBar(int title) {
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        // getSupportActionBar can be null, and then the title and up arrow are left untouched.
        if (actionBar != null) {
            actionBar.setTitle(title);
            actionBar.setDisplayHomeAsUpEnabled(false);
        }
    }

    @Override
    public void showToolBar() {
        toolbar.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideToolBar() {
        toolbar.setVisibility(View.GONE);
    }

    @Override
    public LoginNavigatorView getNavigatorView() {
        return loginNavigatorView;
    }
}
