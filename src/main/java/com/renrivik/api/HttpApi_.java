/*
 * Holds a single HttpApi built from the application context. getInstance_ creates it on first use
 * with the OnViewChangedNotifier cleared, then restores the previous notifier. init_ sets
 * preferences, the authentication manager and, when possible, the application, then calls
 * afterInject last so that hook sees every field already assigned.
 */
package com.renrivik.api;

import android.content.Context;
import android.util.Log;

import com.renrivik.RenriVikApplication;
import com.renrivik.RenriVikPrefs_;
import com.renrivik.services.AuthenticationManager_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class HttpApi_
        extends HttpApi {

    private static HttpApi_ instance_;

    private Context context_;

    private HttpApi_(Context context) {
        context_ = context;
    }

    public static HttpApi_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier_ = OnViewChangedNotifier.replaceNotifier(null);
            // Converting to the application context first is what lets the later instanceof
            // RenriVikApplication check normally succeed.
            instance_ = new HttpApi_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier_);
        }
        return instance_;
    }

    private void init_() {
        // A fresh preferences wrapper is created for this instance, built on the application
        // context.
        this.prefs = new RenriVikPrefs_(context_);
        authManager = AuthenticationManager_.getInstance_(context_);
        // app is set only when the application context is a RenriVikApplication. Otherwise it stays
        // null and a warning is logged.
        if (context_ instanceof RenriVikApplication) {
            app = ((RenriVikApplication) context_);
        } else {
            Log.w("HttpApi_", ("Due to Context class " + context_.getClass().getSimpleName()) + ", the @RootContext RenriVikApplication won't be populated");
        }
        afterInject();
    }

}
