/*
 * Background service that handles notification-dismiss intents. For each intent, it injects its
 * dependencies, then for the dismiss action with extras it posts a dismissal analytics event and
 * clears the matching notification when the autoLogin pref is on. getDismissIntent builds the
 * intent this service expects.
 */
package com.renrivik.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.renrivik.RenriVikApplication;
import com.renrivik.analytics.RenriVikAnalyticsEventType;
import com.renrivik.analytics.event.RenriVikAnalyticsEvent;
import com.renrivik.pref.RenriVikPrefs;

import javax.inject.Inject;

public class DismissService extends IntentService
{

    public static final String ACTION_DISMISS = "dismiss";
    public static final String JID_EXTRA = "jid";
    public static final String SALT_EXTRA = "salt";

    @Inject RenriVikNotificationManager renriVikNotificationManager;
    @Inject RenriVikPrefs prefs;

    public DismissService() {
        super("DismissService");
    }

    @Override
    public void onHandleIntent(Intent intent) {
        // Injection runs on every intent before the fields are used, because the system creates
        // the service.
        RenriVikApplication.getComponent(this).inject(this);

        final String action = intent.getAction();
        // Other actions, and intents without extras, post no event and clear nothing.
        if (ACTION_DISMISS.equals(action)) {
            Bundle ex = intent.getExtras();
            if (ex != null) {
                dismiss(ex.getString(JID_EXTRA), ex.getString(SALT_EXTRA));
            }
        }
    }

    /**
     * The analytics event is posted every time; the notification is cleared only when autoLogin is
     * true.
     */
    void dismiss(String jid, String salt) {
        new RenriVikAnalyticsEvent(RenriVikAnalyticsEventType.NOTIFICATION_DISMISSED).post();
        if (prefs.autoLogin().get()) {
            renriVikNotificationManager.clear(jid, salt);
        }
    }

    public static Intent getDismissIntent(Context ctx, String jid) {
        Intent intent = new Intent(ctx, DismissService.class);
        intent.putExtra(JID_EXTRA, jid);
        // The salt extra carries the action string, so every intent built here has the same salt.
        intent.putExtra(SALT_EXTRA, ACTION_DISMISS);
        intent.setAction(ACTION_DISMISS);
        return intent;
    }
}
