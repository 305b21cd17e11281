/*
 * Lazily creates a single EmoticonRepository tied to the application context. It then sets the
 * repository's application field from RenriVikApplication_'s shared instance and runs afterInject.
 */
package com.renrivik.repositories;

import android.content.Context;

import com.renrivik.RenriVikApplication_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class EmoticonRepository_
		extends EmoticonRepository {

	private Context context_;

	private static EmoticonRepository_ instance_;

	private EmoticonRepository_(Context context) {
		context_ = context;

	}

	public static EmoticonRepository_ getInstance_(Context context) {
		if (instance_ == null) {
			OnViewChangedNotifier previousNotifer_ = OnViewChangedNotifier
					.replaceNotifier(null);
			instance_ = new EmoticonRepository_(context.getApplicationContext());
			instance_.init_();
			OnViewChangedNotifier.replaceNotifier(previousNotifer_);
		}
		return instance_;
	}

	/**
	 * application is assigned before afterInject, so the parent's setup hook already sees it set.
	 */
	private void init_() {
		application = RenriVikApplication_.getInstance();
		afterInject();
	}

}
