/*
 * Creates the single UnreadTracker and wires in the shared AppStateManager and
 * RenriVikNotificationManager.
 */
package com.renrivik.services;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class UnreadTracker_ extends UnreadTracker {

	private Context context_;

	private static UnreadTracker_ instance_;

	private UnreadTracker_(Context context) {
		context_ = context;
	}

	public static UnreadTracker_ getInstance_(Context context) {
		if (instance_ == null) {
			OnViewChangedNotifier previousNotifer_ = OnViewChangedNotifier
					.replaceNotifier(null);
			instance_ = new UnreadTracker_(context.getApplicationContext());
			instance_.init_();
			OnViewChangedNotifier.replaceNotifier(previousNotifer_);
		}
		return instance_;
	}

	/**
	 * Both targets ask for UnreadTracker_ in their own init_. Because instance_ is set before this
	 * runs, those calls get this object rather than starting another.
	 */
	private void init_() {
		appStateManager = AppStateManager_.getInstance_(context_);
		localNotificationManger = RenriVikNotificationManager_
				.getInstance_(context_);
	}

}
