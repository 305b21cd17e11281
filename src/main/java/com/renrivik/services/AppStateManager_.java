/*
 * Builds the single AppStateManager and injects fresh preferences, the shared application, the
 * shared UnreadTracker and the application context. It then calls afterInject.
 */
package com.renrivik.services;

import android.content.Context;

import com.renrivik.RenriVikApplication_;
import com.renrivik.RenriVikPrefs_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AppStateManager_ extends AppStateManager {

	private Context context_;

	private static AppStateManager_ instance_;

	private AppStateManager_(Context context) {
		context_ = context;

	}

	public static AppStateManager_ getInstance_(Context context) {
		if (instance_ == null) {
			OnViewChangedNotifier previousNotifer_ = OnViewChangedNotifier
					.replaceNotifier(null);
			instance_ = new AppStateManager_(context.getApplicationContext());
			instance_.init_();
			OnViewChangedNotifier.replaceNotifier(previousNotifer_);
		}
		return instance_;
	}

	private void init_() {
		prefs = new RenriVikPrefs_(context_);
		app = RenriVikApplication_.getInstance();
		// UnreadTracker_'s init_ asks for AppStateManager_ in turn. Because instance_ is assigned
		// before init_ runs, that nested call gets this partly built object instead of recursing.
		unreadTracker = UnreadTracker_.getInstance_(context_);
		context = context_;
		afterInject();
	}

}
