/*
 * Runs the email check for an EmailSAMLView. The constructor injects scheduler, prefs and monitor
 * fields. init() restores the saved email and builds a SamlClient against the stored API host; it
 * must run before checkForSAMLSupport, which uses that client. The check schedules a delayed
 * progress dialog, queries the SAML setting on the io scheduler and routes the result to the view
 * on the main scheduler. samlSub and the handler runnable are the state that the view's pause,
 * dismiss and hideLoading calls clear.
 */
package com.renrivik.login;

import android.os.Handler;

import com.atlassian.android.core.logging.Sawyer;
import com.renrivik.AppComponent;
import com.renrivik.analytics.PerfAnalyticsMonitor;
import com.renrivik.client.SamlClient;
import com.renrivik.http.AuthClient;
import com.renrivik.http.model.auth.AuthMechanism;
import com.renrivik.http.util.logging.LogLevel;
import com.renrivik.pref.RenriVikPrefs;

import javax.inject.Inject;

import okhttp3.OkHttpClient;

import rx.Scheduler;
import rx.Subscription;
import rx.functions.Action1;

public class EmailSAMLPresenter {
    private static final String TAG = EmailSAMLPresenter.class.getSimpleName();

    @Inject
    Scheduler ioScheduler;
    @Inject
    Scheduler mainScheduler;
    @Inject
    RenriVikPrefs prefs;
    @Inject
    PerfAnalyticsMonitor perfMonitor;

    SamlClient samlClient;
    private Subscription samlSub;

    /**
     * Milliseconds passed to postDelayed: a response within 500 ms never shows the dialog.
     */
    public static final int SAML_PROGRESS_DIALOG_DELAY = 500;
    /**
     * A Handler created with no arguments posts to the looper of the thread that constructs the
     * presenter.
     */
    private Handler handler = new Handler();
    private Runnable showDialogRunnable = new Runnable() {
        @Override
        public void run() {
            view.showLoading();
        }
    };

    private EmailSAMLView view;

    public EmailSAMLPresenter(EmailSAMLView view, AppComponent component) {
        this.view = view;
        // Fills the @Inject fields, which init() and checkForSAMLSupport both depend on.
        component.inject(this);
    }

    public void init() {
        perfMonitor.setColdStart(false);
        view.setEmail(prefs.email().get());

        // A fresh OkHttpClient with logging off is used only for the auth mechanism lookup.
        AuthClient client = AuthClient.with(prefs.apiHost().get())
                .logLevel(LogLevel.NONE)
                .client(new OkHttpClient())
                .build();

        samlClient = new SamlClient(client.authMechanismsService());
    }

    public void checkForSAMLSupport() {
        handler.postDelayed(showDialogRunnable, SAML_PROGRESS_DIALOG_DELAY);
        // The entered email is saved before the request, so it is restored on the next visit even
        // when the check fails.
        prefs.email().set(view.getEmail());
        samlSub = samlClient.getSamlGroupSetting(view.getEmail())
                .subscribeOn(ioScheduler)
                .observeOn(mainScheduler)
                .subscribe(new Action1<AuthMechanism.Value>() {
                    @Override
                    public void call(AuthMechanism.Value value) {
                        Sawyer.d(TAG, "Saml enabled: %s", value);
                        // ENFORCED and OPTIONAL lead to the web login. DISABLED and any other
                        // value lead to the alternative login screen.
                        switch (value) {
                            case DISABLED:
                                view.navigateSAMLDisabled();
                                break;
                            case ENFORCED:
                            case OPTIONAL:
                                view.navigateSAMLSupported();
                                break;
                            default:
                                view.navigateSAMLDisabled();
                                break;
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // The error path hides loading first, which also cancels a dialog not yet
                        // shown, and then reports the connection error.
                        Sawyer.e(TAG, throwable, "Error occurred");
                        view.hideLoading();
                        view.showConnectionError();
                    }
                });
    }

    public void removeHandlerCallbacks() {
        handler.removeCallbacks(showDialogRunnable);
    }

    public void unsubscribeFromSAMLSubscription() {
        if (samlSub != null) {
            // Setting the field to null afterwards means later calls do nothing until a new check
            // starts.
            samlSub.unsubscribe();
            samlSub = null;
        }
    }
}
