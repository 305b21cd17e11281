/*
 * Lazily builds one shared DeviceRegistrar_ on the application context. init_ then wires in a new
 * preferences wrapper, the system TelephonyManager, the C2DMManager_ singleton and the XMPP
 * service bean. The RenriVikApplication goes into the inherited field named context, which stays
 * unset when the application context is of another class.
 */
package com.renrivik;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Log;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class DeviceRegistrar_
    extends DeviceRegistrar
{

    private Context context_;
    private static DeviceRegistrar_ instance_;

    private DeviceRegistrar_(Context context) {
        super(context);
        context_ = context;
    }

    public static DeviceRegistrar_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new DeviceRegistrar_(context.getApplicationContext());
            // instance_ is assigned before init_ runs, so a nested getInstance_ call made during
            // init_, for example through the C2DMManager_ lookup, gets this same object instead of
            // building another.
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        prefs = new RenriVikPrefs_(context_);
        telephonyManager = ((TelephonyManager) context_.getSystemService(Context.TELEPHONY_SERVICE));
        c2dmManager = C2DMManager_.getInstance_(context_);
        api = com.renrivik.xmpp.RenriVikXmppService_.getInstance_(context_);
        if (context_ instanceof RenriVikApplication) {
            context = ((RenriVikApplication) context_);
        } else {
            Log.w("DeviceRegistrar_", ((("Due to Context class "+ context_ .getClass().getSimpleName())+", the @RootContext RenriVikApplication won't be populated")));
        }
    }

}
