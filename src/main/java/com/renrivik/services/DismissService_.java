/*
 * Handles "dismiss" intents. IntentBuilder_ packs a jid and salt under fixed extra keys together
 * with the dismiss action, and onHandleIntent reads them back and passes them to the parent's
 * dismiss. init_ runs in onCreate before the parent's onCreate, so prefs and the notification
 * manager are set first.
 */
package com.renrivik.services;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.renrivik.RenriVikPrefs_;

import org.androidannotations.api.builder.ServiceIntentBuilder;

public final class DismissService_ extends DismissService {
	public final static String JID_EXTRA = "jid";
	public final static String SALT_EXTRA = "salt";
	public final static String ACTION_DISMISS = "dismiss";

	public static IntentBuilder_ intent(Context context) {
		return new IntentBuilder_(context);
	}

	@Override
	public void onCreate() {
		init_();
		super.onCreate();
	}

	private void init_() {
		this.prefs = new RenriVikPrefs_(this);
		this.renriVikNotificationManager = RenriVikNotificationManager_
				.getInstance_(this);
	}

	@Override
	public void onHandleIntent(Intent intent) {
		// The parent's onHandleIntent dismisses too, so it is not called: each intent dismisses once.
		String action = intent.getAction();
		// Intents with another action or with no extras are ignored. A missing jid or salt extra
		// arrives as null.
		if (ACTION_DISMISS.equals(action)) {
			final Bundle extras_ = intent.getExtras();
			if (extras_ != null) {
				String jid = extras_.getString(JID_EXTRA);
				String salt = extras_.getString(SALT_EXTRA);
				super.dismiss(jid, salt);
			}
		}
	}

	public static class IntentBuilder_
			extends ServiceIntentBuilder<DismissService_.IntentBuilder_> {

		public IntentBuilder_(Context context) {
			super(context, DismissService_.class);
		}

		/**
		 * Sets both the action and the two extras. Calling jid or salt alone adds an extra without
		 * setting the action.
		 */
		public DismissService_.IntentBuilder_ dismiss(String jid, String salt) {
			super.action(ACTION_DISMISS);
			jid(jid);
			salt(salt);
			return this;
		}

		public DismissService_.IntentBuilder_ jid(String jid) {
			return super.extra(JID_EXTRA, jid);
		}

		public DismissService_.IntentBuilder_ salt(String salt){
			return super.extra(SALT_EXTRA, salt);
		}
	}
}
