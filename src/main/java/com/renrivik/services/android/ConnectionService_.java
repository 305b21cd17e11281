/*
 * Subclass of ConnectionService that fills the service's injected fields and moves three of its
 * methods onto other threads. onCreate runs init_ before the base onCreate, so prefs, system
 * services and the shared singletons are already set when the base code starts.
 * showPlanChangeToast is posted to the main looper. startConnection and asyncDisconnect run the
 * base logic on BackgroundExecutor and return at once, so callers get neither completion nor
 * exceptions back from them.
 */
package com.renrivik.services.android;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.renrivik.DeviceRegistrar_;
import com.renrivik.FeatureManager_;
import com.renrivik.RenriVikConnection;
import com.renrivik.RenriVikPrefs_;
import com.renrivik.analytics.RenriVikAnalytics_;
import com.renrivik.api.HttpApi_;
import com.renrivik.repositories.LocalRosterStorage_;
import com.renrivik.repositories.RepositoryManager_;
import com.renrivik.services.AppStateManager_;
import com.renrivik.services.AuthenticationManager_;
import com.renrivik.xmpp.RenriVikXmppService_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.ServiceIntentBuilder;

public final class ConnectionService_
    extends ConnectionService
{

    /**
     * Bound to the main looper, so anything posted here runs on the UI thread, whichever thread
     * calls showPlanChangeToast.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    /**
     * Each singleton comes from its own getInstance_, so this service shares those objects with
     * every other holder instead of owning private copies.
     */
    private void init_() {
        prefs = new RenriVikPrefs_(this);
        telephonyManager = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE));
        notificationManager = ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE));
        analytics = RenriVikAnalytics_.getInstance_(this);
        features = FeatureManager_.getInstance_(this);
        authManager = AuthenticationManager_.getInstance_(this);
        repoManager = RepositoryManager_.getInstance_(this);
        httpApi = HttpApi_.getInstance_(this);
        appState = AppStateManager_.getInstance_(this);
        api = RenriVikXmppService_.getInstance_(this);
        deviceRegistrar = DeviceRegistrar_.getInstance_(this);
        localRosterStorage = LocalRosterStorage_.getInstance_(this);
    }

    @Override
    public void onCreate() {
        // This must come before super.onCreate(), so that any use of these fields in the base
        // onCreate sees them set rather than null.
        init_();
        super.onCreate();
    }

    @Override
    public void showPlanChangeToast() {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                ConnectionService_.super.showPlanChangeToast();
            }
        });
    }

    @Override
    public void startConnection(final boolean isReconnection) {
        // The base startConnection runs on the executor with a zero delay, so this call returns
        // before any connecting happens.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    ConnectionService_.super.startConnection(isReconnection);
                } catch (Throwable e) {
                    // A throwable from the base method is passed to the default uncaught-exception
                    // handler instead of ending silently with the background task.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void asyncDisconnect(final RenriVikConnection connection) {
        // Same pattern as startConnection: the given connection is disconnected on a background
        // thread, and the caller does not wait for it.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    ConnectionService_.super.asyncDisconnect(connection);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Intents from this builder name ConnectionService_, the subclass, so starting them runs the
     * init_ in onCreate above.
     */
    public static class IntentBuilder_
        extends ServiceIntentBuilder<IntentBuilder_>
    {

        public IntentBuilder_(Context context) {
            super(context, ConnectionService_.class);
        }

    }

}
