/*
 * Lazily creates the single VideoNotificationManager instance from the application context and
 * fills its injected fields. getInstance_ builds and initializes the object on its first call and
 * returns the same object on every later call.
 */
package com.renrivik.services;

import android.app.NotificationManager;
import android.content.Context;

import com.renrivik.RenriVikPrefs_;
import com.renrivik.repositories.UserRepository_;
import com.renrivik.util.AvatarUtils_;
import com.renrivik.video.VideoManager_;
import com.renrivik.xmpp.RenriVikXmppService_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class VideoNotificationManager_
    extends VideoNotificationManager
{

    private Context context_;
    private static VideoNotificationManager_ instance_;

    private VideoNotificationManager_(Context context) {
        context_ = context;
    }

    public static VideoNotificationManager_ getInstance_(Context context) {
        if (instance_ == null) {
            // The view-change notifier is cleared while the instance is set up and restored
            // afterwards.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new VideoNotificationManager_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        prefs = new RenriVikPrefs_(context_);
        notificationManager = ((NotificationManager) context_.getSystemService(Context.NOTIFICATION_SERVICE));
        userRepository = UserRepository_.getInstance_(context_);
        api = RenriVikXmppService_.getInstance_(context_);
        appState = AppStateManager_.getInstance_(context_);
        avatarUtils = AvatarUtils_.getInstance_(context_);
        videoManager = VideoManager_.getInstance_(context_);
        // The parent's context field is set from the application context saved by the constructor,
        // so notifications and intents are built from it.
        context = context_;
    }

}
