package com.renrivik.application;

import android.app.Application;

import com.crashlytics.android.Crashlytics;
import com.renrivik.RenriVikApplication;
import com.renrivik.util.JIDUtils;
import com.newrelic.agent.android.NewRelic;

import io.fabric.sdk.android.Fabric;

/**
 * Holds the static initialization code that sets up the 3rd party libraries we use.
 */
public class BootStrapUtilities {
    private static final String NEW_RELIC_KEY = "YOUR_NEW_RELIC_APP_TOKEN";

    /**
     * Helper method for setup of the Application.
     *
     * @param application the application to setup.
     */
    public static void setUpApplication(Application application) {
        NewRelic.withApplicationToken(NEW_RELIC_KEY).start(application);

        Fabric.with(application, new Crashlytics());
    }

    public static void notifyUserSessionDefined(RenriVikApplication renriVikApplication) {
        // notify the crash reporting system of the current user
        Crashlytics.setUserIdentifier(Integer.toString(JIDUtils.getJidUserId(renriVikApplication.getCurrentUserJid())));
        Crashlytics.setString("GROUP_ID", JIDUtils.getJidGroupId(renriVikApplication.getCurrentUserJid()));

        // notify the crash reporting system the endpoints the user is connecting to
        Crashlytics.setString("API_HOST", renriVikApplication.prefs.apiHost().get());
        Crashlytics.setString("CHAT_HOST", renriVikApplication.prefs.chatHost().get());

    }
}
