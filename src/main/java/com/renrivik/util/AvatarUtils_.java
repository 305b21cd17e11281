/*
 * Lazily built singleton subclass of AvatarUtils that supplies every injected field itself.
 * getInstance_ creates it once from the application context, with the view-change notifier cleared
 * during init_. Later calls return that same instance, whatever context they pass. init_ resolves
 * both avatar sizes, the prefs, the application, the API and both repositories before the parent's
 * methods can be called.
 */
package com.renrivik.util;

import android.content.Context;
import android.content.res.Resources;

import com.renrivik.RenriVikApplication_;
import com.renrivik.RenriVikPrefs_;
import com.renrivik.R;
import com.renrivik.api.HttpApi_;
import com.renrivik.repositories.RoomRegistry_;
import com.renrivik.repositories.UserRepository_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AvatarUtils_
    extends AvatarUtils
{

    private static AvatarUtils_ instance_;
    private Context context_;

    private AvatarUtils_(Context context) {
        context_ = context;
    }

    public static AvatarUtils_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            // The application context is kept, so the singleton holds no reference to a caller's
            // activity.
            instance_ = new AvatarUtils_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        prefs = new RenriVikPrefs_(context_);
        Resources resources_ = context_.getResources();
        // Pixel sizes are read once here, so a later configuration change does not update them in
        // this instance.
        wearBackgroundImageSize = resources_.getDimensionPixelSize(R.dimen.wear_notification_background_image_size);
        _diameter = resources_.getDimensionPixelSize(R.dimen.circle_image_diameter);
        app = RenriVikApplication_.getInstance();
        httpApi = HttpApi_.getInstance_(context_);
        userRepository = UserRepository_.getInstance_(context_);
        roomRegistry = RoomRegistry_.getInstance_(context_);
        context = context_;
    }

}
