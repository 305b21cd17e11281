/*
 * Builds one LocalRosterStorage for the process on first request. It wires in the shared XMPP
 * service and, when the application context is a RenriVikApplication, the app field.
 */
package com.renrivik.repositories;

import android.content.Context;
import android.util.Log;

import com.renrivik.RenriVikApplication;
import com.renrivik.xmpp.RenriVikXmppService_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LocalRosterStorage_ extends LocalRosterStorage {

	private Context context_;

	private static LocalRosterStorage_ instance_;

	private LocalRosterStorage_(Context context) {
		context_ = context;

	}

	public static LocalRosterStorage_ getInstance_(Context context) {
		if (instance_ == null) {
			OnViewChangedNotifier previousNotifer_ = OnViewChangedNotifier
					.replaceNotifier(null);
			instance_ = new LocalRosterStorage_(context.getApplicationContext());
			instance_.init_();
			OnViewChangedNotifier.replaceNotifier(previousNotifer_);
		}
		return instance_;
	}

	/**
	 * xmppService comes from the XMPP service's own singleton, so every caller shares one
	 * instance. When the context is of another class, app is left unset and only a warning is
	 * logged.
	 */
	private void init_() {
		xmppService = RenriVikXmppService_.getInstance_(context_);
		if ((context_ instanceof RenriVikApplication)) {
			app = ((RenriVikApplication) context_);
		} else {
			Log.w("LocalRosterStorage_",
					(("Due to Context class " + context_.getClass()
							.getSimpleName())
							+ ", the @RootContext RenriVikApplication won't be populated"));
		}
	}

}
