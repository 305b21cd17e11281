/*
 * Process-wide, lazily built DeviceAccountManager: getInstance_ creates it on the first call from
 * the application context, and init_ fills _accountManager from the system account service.
 */
package com.renrivik.services.android;

import android.accounts.AccountManager;
import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class DeviceAccountManager_
    extends DeviceAccountManager
{

    private static DeviceAccountManager_ instance_;
    private Context context_;

    private DeviceAccountManager_(Context context) {
        context_ = context;
    }

    public static DeviceAccountManager_ getInstance_(Context context) {
        if (instance_ == null) {
            // The current view-change notifier is cleared while init_ runs and the previous one is
            // put back afterwards.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            // The application context is kept, not the caller's, because the instance lives for
            // the whole process.
            instance_ = new DeviceAccountManager_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        _accountManager = ((AccountManager) context_.getSystemService(Context.ACCOUNT_SERVICE));
    }

}
