/*
 * Lazily builds one shared UriHandler_ on the application context. Before first return it injects
 * the app object and the user and room repository beans, with the view-change notifier cleared
 * during construction.
 */
package com.renrivik;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class UriHandler_
    extends UriHandler
{

    private Context context_;
    private static UriHandler_ instance_;

    private UriHandler_(Context context) {
        super(context);
        context_ = context;
    }

    public static UriHandler_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new UriHandler_(context.getApplicationContext());
            // instance_ is set before init_ runs, so any nested getInstance_ call during init_
            // returns this object instead of building another.
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        // app comes from the static RenriVikApplication_ accessor, so no context type check or
        // warning is needed here.
        app = com.renrivik.RenriVikApplication_.getInstance();
        userRepository = com.renrivik.repositories.UserRepository_.getInstance_(context_);
        roomRegistry = com.renrivik.repositories.RoomRegistry_.getInstance_(context_);
    }

}
