/*
 * Lazily creates one MessageGateway for the whole process, bound to the application context, and
 * fills its prefs field and its five collaborator fields. The instance lives in a static field, so
 * later calls return that same object whatever context they pass in.
 */
package com.renrivik.xmpp.gateways;

import android.content.Context;

import com.renrivik.RenriVikPrefs_;
import com.renrivik.repositories.RoomRegistry_;
import com.renrivik.repositories.UserRepository_;
import com.renrivik.services.AppStateManager_;
import com.renrivik.services.RenriVikNotificationManager_;
import com.renrivik.services.UnreadTracker_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MessageGateway_
    extends MessageGateway
{

    /**
     * Set by the first getInstance_ call and never cleared anywhere in this class.
     */
    private static MessageGateway_ instance_;
    private Context context_;

    private MessageGateway_(Context context) {
        super(context);
        context_ = context;
    }

    public static MessageGateway_ getInstance_(Context context) {
        if (instance_ == null) {
            // The current notifier is null while the bean is built, so no view listener registered
            // during construction attaches to a notifier the caller is using. The previous
            // notifier is restored afterwards.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            // Storing the application context rather than the caller's context keeps the static
            // instance from holding a shorter-lived context such as an Activity.
            instance_ = new MessageGateway_(context.getApplicationContext());
            // The fields are filled only after the superclass constructor has returned, so they
            // are still unset while that constructor runs.
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        prefs = new RenriVikPrefs_(context_);
        userRepository = UserRepository_.getInstance_(context_);
        unreadTracker = UnreadTracker_.getInstance_(context_);
        roomRegistry = RoomRegistry_.getInstance_(context_);
        appState = AppStateManager_.getInstance_(context_);
        notificationManager = RenriVikNotificationManager_.getInstance_(context_);
    }

}
