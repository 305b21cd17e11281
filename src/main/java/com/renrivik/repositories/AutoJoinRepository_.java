/*
 * Lazily builds one process-wide AutoJoinRepository bound to the application context and fills in
 * its app field. The first call to getInstance_ creates the instance and runs init_ once. Every
 * later call returns that same object, whatever context it is given.
 */
package com.renrivik.repositories;

import android.content.Context;
import android.util.Log;

import com.renrivik.RenriVikApplication;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AutoJoinRepository_ extends AutoJoinRepository {

    private Context context_;

    private static AutoJoinRepository_ instance_;

    private AutoJoinRepository_(Context context) {
        context_ = context;

    }

    /**
     * Only the first call's context is used. Its application context is stored rather than the
     * context itself, so an activity or service passed in is not retained.
     */
    public static AutoJoinRepository_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifer_ = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new AutoJoinRepository_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifer_);
        }
        return instance_;
    }

    private void init_() {
        // app is set only when the application context is a RenriVikApplication; otherwise it stays
        // unset and a warning is logged.
        if ((context_ instanceof RenriVikApplication)) {
            app = ((RenriVikApplication) context_);
        } else {
            Log.w("AutoJoinRepository_", (("Due to Context class " + context_.getClass().getSimpleName()) + ", the @RootContext RenriVikApplication won't be populated"));
        }
    }

}
