/*
 * Creates a single RepositoryManager whose init_ fetches the singleton repositories it aggregates.
 * Each getInstance_ returns an existing instance when there is one and creates it otherwise.
 * Building the manager therefore also builds any of these repositories not yet made.
 */
package com.renrivik.repositories;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class RepositoryManager_ extends RepositoryManager {

	private Context context_;

	private static RepositoryManager_ instance_;

	/**
	 * Private to this class and set only in init_; the other three targets assigned in init_ are
	 * inherited fields.
	 */
	private LocalRosterStorage_ localRosterStorage;

	private RoomRegistry_ roomRegistry;

	private RepositoryManager_(Context context) {
		context_ = context;

	}

	public static RepositoryManager_ getInstance_(Context context) {
		if (instance_ == null) {
			OnViewChangedNotifier previousNotifer_ = OnViewChangedNotifier
					.replaceNotifier(null);
			instance_ = new RepositoryManager_(context.getApplicationContext());
			instance_.init_();
			OnViewChangedNotifier.replaceNotifier(previousNotifer_);
		}
		return instance_;
	}

	private void init_() {
		emoticonRepository = EmoticonRepository_.getInstance_(context_);
		roomRepository = RoomRepository_.getInstance_(context_);
		localRosterStorage = LocalRosterStorage_.getInstance_(context_);
		userRepository = UserRepository_.getInstance_(context_);
		roomRegistry = RoomRegistry_.getInstance_(context_);
	}

}
