/*
 * Builds the single RenriVikNotificationManager on first request. It fills in preferences, the
 * system NotificationManager, the application context and shared singletons for users, video,
 * avatars, wearables, XMPP and unread tracking. No afterInject is called, so setup ends once these
 * fields are assigned.
 */
package com.renrivik.services;

import android.app.NotificationManager;
import android.content.Context;

import com.renrivik.RenriVikPrefs_;
import com.renrivik.repositories.UserRepository_;
import com.renrivik.util.AvatarUtils_;
import com.renrivik.util.WearableConnectionManager_;
import com.renrivik.video.VideoManager_;
import com.renrivik.xmpp.RenriVikXmppService_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class RenriVikNotificationManager_ extends RenriVikNotificationManager {

	private Context context_;

	private static RenriVikNotificationManager_ instance_;

	private RenriVikNotificationManager_(Context context) {
		context_ = context;
	}

	public static RenriVikNotificationManager_ getInstance_(Context context) {
		if (instance_ == null) {
			OnViewChangedNotifier previousNotifer_ = OnViewChangedNotifier
					.replaceNotifier(null);
			instance_ = new RenriVikNotificationManager_(context.getApplicationContext());
			instance_.init_();
			OnViewChangedNotifier.replaceNotifier(previousNotifer_);
		}
		return instance_;
	}

	private void init_() {
		prefs = new RenriVikPrefs_(context_);
		notificationManager = ((NotificationManager) context_
				.getSystemService(Context.NOTIFICATION_SERVICE));
		userRepository = UserRepository_.getInstance_(context_);
		videoNotifManager = VideoNotificationManager_.getInstance_(context_);
		avatarUtils = AvatarUtils_.getInstance_(context_);
		videoManager = VideoManager_.getInstance_(context_);
		wearableConnectionManager = WearableConnectionManager_
				.getInstance_(context_);
		api = RenriVikXmppService_.getInstance_(context_);
		// UnreadTracker_'s init_ requests this class again. Since instance_ was assigned before
		// init_, that call returns this object, whose context field is not yet set at that moment.
		unreadTracker = UnreadTracker_.getInstance_(context_);
		context = context_;
	}

}
