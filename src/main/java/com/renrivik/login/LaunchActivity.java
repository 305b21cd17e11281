package com.renrivik.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.atlassian.android.core.logging.Sawyer;
import com.renrivik.DeviceRegistrar;
import com.renrivik.RenriVikApplication;
import com.renrivik.activities.HomeActivity;
import com.renrivik.activities.SignedOutActivity;
import com.renrivik.analytics.PerfAnalyticsMonitor;
import com.renrivik.pref.RenriVikPrefs;
import com.renrivik.services.AuthenticationManager;
import com.renrivik.services.RenriVikNotificationManager;

import javax.inject.Inject;

/**
 * The launcher. It shows nothing itself: a stored session with a complete cache goes straight to
 * the home screen while the connection starts, stored credentials without one go to the signing-in
 * screen, and everything else to the signed-out screen.
 */
public class LaunchActivity extends AppCompatActivity {
    private static final String TAG = LaunchActivity.class.getSimpleName();

    @Inject RenriVikApplication app;
    @Inject RenriVikPrefs prefs;
    @Inject AuthenticationManager authManager;
    @Inject RenriVikNotificationManager notificationManager;
    @Inject PerfAnalyticsMonitor perfAnalyticsManager;
    @Inject DeviceRegistrar deviceRegistrar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RenriVikApplication.getComponent(this).inject(this);

        Intent intent;
        if (!authManager.isAuthed()) {
            Sawyer.d(TAG, "Not signed in, showing the signed out screen");
            intent = SignedOutActivity.createIntent(this);
        } else if (app.isSignedIn() && authManager.canAutoLogin()) {
            Sawyer.d(TAG, "Cached session found, connecting in the background");
            app.connectWithToken();
            intent = HomeActivity.createIntent(this);
        } else {
            Sawyer.d(TAG, "Signing in with the stored %s credentials", authManager.getSessionType());
            intent = SigningInActivity.createIntent(this, authManager.getSessionType());
        }
        startActivity(intent);
        finish();
    }
}
