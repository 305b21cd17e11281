package com.renrivik;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.atlassian.android.core.logging.Sawyer;
import com.renrivik.pref.RenriVikPrefs;
import com.renrivik.util.ThreadHelper;
import com.renrivik.xmpp.RenriVikXmppService;

/**
 * Registers the device for C2DM push by starting the REGISTER service, then handles the result
 * that comes back. A returned id is stored in preferences with a "GCM:" prefix, and the XMPP
 * service then sends device info. On SERVICE_NOT_AVAILABLE it retries in the background with
 * growing delays. Two volatile flags coordinate this: isRetrying stops a second loop from being
 * submitted, and shouldRetry is polled by the loop and cleared once a registration arrives.
 */
public class C2DMManager {

    private final RenriVikXmppService api;
    private final RenriVikApplication app;
    private final ThreadHelper threadHelper;
    private final RenriVikPrefs prefs;

    private volatile boolean isRetrying = false;
    private volatile boolean shouldRetry = false;

    private static final String TAG = "C2DMManager";

    public C2DMManager(RenriVikXmppService api, RenriVikApplication app, ThreadHelper threadHelper, RenriVikPrefs prefs) {
        this.api = api;
        this.app = app;
        this.threadHelper = threadHelper;
        this.prefs = prefs;
    }

    public boolean fetchRegistrationId() {
        Sawyer.v(TAG, "Fetching registrationId");

        Intent registrationIntent = new Intent("com.google.android.c2dm.intent.REGISTER");
        // The "app" extra carries a PendingIntent that identifies this app to the registration
        // service.
        registrationIntent.putExtra("app", PendingIntent.getBroadcast(app, 0, new Intent(), 0));        
        registrationIntent.putExtra("sender", "YOUR_GCM_SENDER_ID");
        ComponentName componentName = app.startService(registrationIntent);
        // A null ComponentName means no service handled the request, so this returns false.
        return componentName != null;
    }

    public void handlePushRegistrationError(Context context, String error) {
        Sawyer.w(TAG, "Push registration error occurred: %s", error);

        // Only SERVICE_NOT_AVAILABLE triggers a retry. Every other code, including unlisted ones,
        // is only logged.
        if(error.equals("ACCOUNT_MISSING")) {
            Sawyer.e(TAG, "C2DM registration failed - no Google account connected to phone");
        } else if(error.equals("AUTHENTICATION_FAILED")) {
            Sawyer.e(TAG, "Authentican failed for C2DM registration - user must reenter credentials");
        } else if(error.equals("INVALID_SENDER")){
            Sawyer.e(TAG, "Got invalid sender response from C2DM service - check sender account");
        } else if(error.equals("PHONE_REGISTRATION_ERROR")) {
            Sawyer.i(TAG, "This phone does not currently support C2DM - push notifications disabled");
        } else if(error.equals("SERVICE_NOT_AVAILABLE")) {
            Sawyer.w(TAG, "Got Service not available error from C2DM service - retrying...");
            retryRegistration();
        } else if(error.equals("TOO_MANY_REGISTRATIONS")) {
            Sawyer.e(TAG, "C2DM registration failed - phone has too many registrations");        
        }
    }

    public void handlePushRegistration(Context context, Intent intent) {
        String registrationId = intent.getStringExtra("registration_id");

        // An error takes precedence. A result carrying "unregistered" or lacking an id changes
        // nothing.
        if (intent.getStringExtra("error") != null) {
            handlePushRegistrationError(context, intent.getStringExtra("error"));
        } else if (intent.getStringExtra("unregistered") == null && registrationId != null) {

            // we can stop trying to register now.
            stopRetrying();

            prefs.gcmRegistrationId().set("GCM:" + registrationId);

            api.sendDeviceInfo();            
        }
    }

    // If we get SERVICE_NOT_AVAILABLE, we need to retry fetching registration ids.
    // We will do a retry with an increasing timeout.
    public synchronized void retryRegistration() {
        // Synchronized together with this flag, so at most one retry loop is submitted at a time.
        // The loop clears the flag when it ends.
        if (!isRetrying) {
            isRetrying = true;
            doRetry();
        }
    }

    public void stopRetrying() {
        shouldRetry = false;
    }

    public void unregister() {
        Intent removeIntent = new Intent("com.google.android.c2dm.intent.UNREGISTER");
        removeIntent.putExtra("app", PendingIntent.getBroadcast(app, 0, new Intent(), 0)); 
        app.startService(removeIntent);
    }

    /**
     * Sleeps before each attempt, then calls fetchRegistrationId(). The loop ends on
     * stopRetrying() or an interrupt.
     */
    void doRetry() {
        threadHelper.submitWork(new Runnable() {
            public void run() {
                isRetrying = true;
                // Set again here when the task starts running.
                shouldRetry = true;

                int time = 5000;

                // every loop cycle we check shouldRetry as it could change on us.
                while(shouldRetry) {
                    try {
                        Thread.sleep(time);
                    } catch(InterruptedException ie) {
                        ie.printStackTrace();
                        break;
                    }


                    fetchRegistrationId();
                    // Delays run 5, 10, 20, 40, 80, 160 and 320 seconds. Doubling stops once the
                    // delay reaches 320000 ms, because that is not below 300000, so every later
                    // wait is 320 seconds.
                    if(time < 300000) {
                        time *= 2;
                    }

                }

                // Both flags are reset, so a later SERVICE_NOT_AVAILABLE can start a new loop.
                isRetrying = false;
                shouldRetry = false;
            }
        });
    }
}
