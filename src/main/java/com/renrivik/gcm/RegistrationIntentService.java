/*
 * Intent service that registers itself as the token listener of an injected GCMInstanceIDWrapper.
 * When a Firebase token arrives, it stores the token in prefs with a "GCM:NEW:" prefix, calls
 * sendDeviceInfo, and marks the token as sent.
 */
package com.renrivik.gcm;

import android.app.IntentService;
import android.content.Intent;

import com.renrivik.RenriVikApplication;
import com.renrivik.pref.RenriVikPrefs;
import com.renrivik.util.ThreadHelper;
import com.renrivik.xmpp.RenriVikXmppService;

import javax.inject.Inject;

/**
 * Sends a received Firebase token to the server.
 */
public class RegistrationIntentService extends IntentService implements GCMInstanceIDWrapper.OnTokenReceivedListener {

    private static final String TAG = "Firebase RegIntentService";

    @Inject
    protected RenriVikXmppService api;

    @Inject
    protected RenriVikPrefs prefs;

    @Inject
    protected ThreadHelper threadHelper;

    @Inject
    protected GCMInstanceIDWrapper gcmInstanceIDWrapper;

    public RegistrationIntentService() {
        super(TAG);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        RenriVikApplication app = (RenriVikApplication) getApplicationContext();
        // Injection must come before the listener registration below, because gcmInstanceIDWrapper
        // stays null until the component fills it.
        app.getComponent().inject(this);

        gcmInstanceIDWrapper.setOnTokenReceivedListener(this);
    }

    @Override
    protected void onHandleIntent(Intent intent) {}


    private void sendRegistrationToServer(String tokenId) {
        prefs.gcmRegistrationId().set("GCM:NEW:" + tokenId);

        api.sendDeviceInfo();

        // Set only after sendDeviceInfo returns, so an exception from that call leaves the flag
        // unchanged.
        prefs.GCMTokenToServer().set(true);
    }

    @Override
    public void onNewFirebaseToken(String token) {
        sendRegistrationToServer(token);
    }
}
