/*
 * Lazily builds one shared C2DMManager_ on the application context and fills its inherited prefs,
 * api and app fields through init_ before returning it. doRetry runs the inherited retry logic as
 * a BackgroundExecutor task, so the caller's thread does not wait on it.
 */
package com.renrivik;

import android.content.Context;
import android.util.Log;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class C2DMManager_
    extends C2DMManager
{

    private Context context_;
    private static C2DMManager_ instance_;

    private C2DMManager_(Context context) {
        context_ = context;
    }

    public static C2DMManager_ getInstance_(Context context) {
        if (instance_ == null) {
            // The notifier is cleared during construction and restored afterwards, so building
            // this bean reports nothing to whatever notifier the caller had installed.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new C2DMManager_(context.getApplicationContext());
            // instance_ is assigned before init_ runs, so any nested getInstance_ call made during
            // init_ returns this same object instead of building a second one.
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        prefs = new RenriVikPrefs_(context_);
        api = com.renrivik.xmpp.RenriVikXmppService_.getInstance_(context_);
        if (context_ instanceof RenriVikApplication) {
            app = ((RenriVikApplication) context_);
        } else {
            Log.w("C2DMManager_", ((("Due to Context class "+ context_ .getClass().getSimpleName())+", the @RootContext RenriVikApplication won't be populated")));
        }
    }

    public void doRetry() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            public void execute() {
                try {
                    C2DMManager_.super.doRetry();
                } catch (Throwable e) {
                    // Failures inside the task go to the process-wide default uncaught handler
                    // instead of being lost on the executor thread.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
        );
    }

}
