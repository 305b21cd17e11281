package com.renrivik.activities;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;

import com.atlassian.android.core.logging.Sawyer;
import com.renrivik.RenriVikApplication;
import com.renrivik.UriHandler;
import com.renrivik.login.LoginWebViewActivity;
import com.renrivik.pref.RenriVikPrefs;
import com.renrivik.services.AppStateManager;

import java.net.MalformedURLException;

import javax.inject.Inject;

/**
 * Entry point for links into the app. The identity provider's return link goes back to the web
 * login; a link to a room, a user or the lobby opens that chat. It shows nothing itself.
 */
public class UriHandlerActivity extends Activity {
    private static final String TAG = UriHandlerActivity.class.getSimpleName();

    @Inject AppStateManager appState;
    @Inject UriHandler uriHandler;
    @Inject RenriVikPrefs prefs;
    @Inject RenriVikApplication app;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RenriVikApplication.getComponent(this).inject(this);

        Uri uri = getIntent().getData();
        if (uriHandler.shouldHandleSAMLUri(uri)) {
            startActivity(LoginWebViewActivity.createIdpReturnIntent(this, uri));
        } else {
            try {
                if (uriHandler.handleUri(uri)) {
                    appState.showChat(this, app.getPendingChatJid());
                }
            } catch (MalformedURLException e) {
                Sawyer.w(TAG, "Can't handle link %s", uri);
            }
        }
        finish();
    }
}
