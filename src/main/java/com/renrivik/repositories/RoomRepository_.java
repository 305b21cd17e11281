/*
 * Creates the single RoomRepository on first request and binds it to the application context. Once
 * set up, it calls its afterInject hook.
 */
package com.renrivik.repositories;

import android.content.Context;
import android.util.Log;

import com.renrivik.RenriVikApplication;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class RoomRepository_ extends RoomRepository {

	private Context context_;

	private static RoomRepository_ instance_;

	private RoomRepository_(Context context) {
		context_ = context;
	}

	public static RoomRepository_ getInstance_(Context context) {
		if (instance_ == null) {
			OnViewChangedNotifier previousNotifer_ = OnViewChangedNotifier
					.replaceNotifier(null);
			instance_ = new RoomRepository_(context.getApplicationContext());
			instance_.init_();
			OnViewChangedNotifier.replaceNotifier(previousNotifer_);
		}
		return instance_;
	}

	/**
	 * afterInject runs even when the context is not a RenriVikApplication; in that case
	 * application stays unset and only a warning marks it. Later getInstance_ calls skip init_, so
	 * the hook runs once per process.
	 */
	private void init_() {
		if ((context_ instanceof RenriVikApplication)) {
			application = ((RenriVikApplication) context_);
		} else {
			Log.w("RoomRepository_",
					(("Due to Context class " + context_.getClass()
							.getSimpleName())
							+ ", the @RootContext RenriVikApplication won't be populated"));
		}
		afterInject();
	}

}
