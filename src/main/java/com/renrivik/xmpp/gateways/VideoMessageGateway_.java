/*
 * Lazily builds the single VideoMessageGateway for the process from the application context and
 * fills its prefs, app, api, videoManager and userRepository fields. Because the instance is held
 * in a static field, the context passed on any later call is ignored.
 */
package com.renrivik.xmpp.gateways;

import android.content.Context;

import com.renrivik.RenriVikApplication_;
import com.renrivik.RenriVikPrefs_;
import com.renrivik.repositories.UserRepository_;
import com.renrivik.video.VideoManager_;
import com.renrivik.xmpp.RenriVikXmppService_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class VideoMessageGateway_
    extends VideoMessageGateway
{

    private static VideoMessageGateway_ instance_;
    private Context context_;

    private VideoMessageGateway_(Context context) {
        context_ = context;
    }

    public static VideoMessageGateway_ getInstance_(Context context) {
        if (instance_ == null) {
            // The notifier is cleared while the bean is built and restored afterwards, so nothing
            // created during construction registers on a caller's notifier.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new VideoMessageGateway_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    /**
     * All five fields are assigned here, after construction, so they are still null while the
     * constructor runs.
     */
    private void init_() {
        prefs = new RenriVikPrefs_(context_);
        app = RenriVikApplication_.getInstance();
        api = RenriVikXmppService_.getInstance_(context_);
        videoManager = VideoManager_.getInstance_(context_);
        userRepository = UserRepository_.getInstance_(context_);
    }

}
