/*
 * Creates one AuthenticationManager per process on first request and injects preferences, the
 * shared application and the shared HttpApi. No afterInject hook is called.
 */
package com.renrivik.services;

import android.content.Context;

import com.renrivik.RenriVikApplication_;
import com.renrivik.RenriVikPrefs_;
import com.renrivik.api.HttpApi_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AuthenticationManager_ extends AuthenticationManager {

    private Context context_;

    private static AuthenticationManager_ instance_;

    private AuthenticationManager_(Context context) {
        context_ = context;

    }

    /**
     * Later calls return the stored instance and ignore their context argument. The notifier is
     * cleared during construction so nothing built inside registers with one a caller has set. The
     * previous notifier is put back afterwards.
     */
    public static AuthenticationManager_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifer_ = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new AuthenticationManager_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifer_);
        }
        return instance_;
    }

    private void init_() {
        // A new RenriVikPrefs_ is made for this manager, while app and httpApi are shared
        // singletons.
        prefs = new RenriVikPrefs_(context_);
        app = RenriVikApplication_.getInstance();
        httpApi = HttpApi_.getInstance_(context_);
    }

}
