/*
 * Lazily builds one UserRepository, passing the application context to the parent constructor and
 * then wiring in the shared LocalRosterStorage.
 */
package com.renrivik.repositories;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class UserRepository_ extends UserRepository {

	private Context context_;

	private static UserRepository_ instance_;

	/**
	 * Unlike the other beans here, the parent constructor takes the context, so super(context)
	 * runs before context_ is stored.
	 */
	private UserRepository_(Context context) {
		super(context);
		context_ = context;

	}

	public static UserRepository_ getInstance_(Context context) {
		if (instance_ == null) {
			OnViewChangedNotifier previousNotifer_ = OnViewChangedNotifier
					.replaceNotifier(null);
			instance_ = new UserRepository_(context.getApplicationContext());
			instance_.init_();
			OnViewChangedNotifier.replaceNotifier(previousNotifer_);
		}
		return instance_;
	}

	private void init_() {
		localRosterStorage = LocalRosterStorage_.getInstance_(context_);
	}

}
