/*
 * Lazily builds one RoomRegistry and gives it the shared RoomRepository as its roomStorage. It
 * also sets app when the application context is a RenriVikApplication, then runs afterInject.
 */
package com.renrivik.repositories;

import android.content.Context;
import android.util.Log;

import com.renrivik.RenriVikApplication;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class RoomRegistry_ extends RoomRegistry {

	private Context context_;

	private static RoomRegistry_ instance_;

	private RoomRegistry_(Context context) {
		context_ = context;

	}

	public static RoomRegistry_ getInstance_(Context context) {
		if (instance_ == null) {
			OnViewChangedNotifier previousNotifer_ = OnViewChangedNotifier
					.replaceNotifier(null);
			instance_ = new RoomRegistry_(context.getApplicationContext());
			instance_.init_();
			OnViewChangedNotifier.replaceNotifier(previousNotifer_);
		}
		return instance_;
	}

	/**
	 * Both fields are assigned before afterInject, so that hook sees roomStorage set. app may
	 * still be unset if the context check failed.
	 */
	private void init_() {
		roomStorage = RoomRepository_.getInstance_(context_);
		if ((context_ instanceof RenriVikApplication)) {
			app = ((RenriVikApplication) context_);
		} else {
			Log.w("RoomRegistry_",
					(("Due to Context class " + context_.getClass()
							.getSimpleName())
							+ ", the @RootContext RenriVikApplication won't be populated"));
		}
		afterInject();
	}

}
