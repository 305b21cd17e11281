/*
 * Starts RegistrationIntentService through the application context captured at injection, so
 * callers need no Context of their own.
 */
package com.renrivik.gcm;

import android.content.Context;
import android.content.Intent;

import com.renrivik.RenriVikApplication;

import javax.inject.Inject;

public class GCMManager {
    private Context context;

    @Inject
    GCMManager(RenriVikApplication app) {
        this.context = app;
    }

    /**
     * Starts the {@link RegistrationIntentService}.
     */
    public void fetchRegistrationID() {
        Intent registrationIntent = new Intent(context, RegistrationIntentService.class);
        context.startService(registrationIntent);
    }
}
