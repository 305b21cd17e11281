/*
 * Sends and retries reply messages from intents. IntentBuilder_ sets either the reply or the retry
 * action with its extras. After the parent's own handling, onHandleIntent reads them back under
 * matching keys and calls replyMessageSend or retryMessageSend. init_ runs in onCreate ahead of
 * the parent's onCreate, so the notification manager, room registry, user repository and HttpApi
 * are in place first.
 */
package com.renrivik.services;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.renrivik.api.HttpApi_;
import com.renrivik.repositories.RoomRegistry_;
import com.renrivik.repositories.UserRepository_;

import org.androidannotations.api.builder.ServiceIntentBuilder;

public final class ReplyIntentService_ extends ReplyIntentService {
	/**
	 * The constants and the literals read in onHandleIntent must name the same keys. A mismatch
	 * makes that extra arrive as null, or as 0 for the error notification id.
	 */
	public final static String JID_EXTRA = "jid";
	public final static String ID_EXTRA = "id";
	public final static String REPLY_TEXT_EXTRA = "replyText";
	public final static String ERROR_NOTIFICATION_ID_EXTRA = "errorNotificationId";
	public final static String ACTION_REPLY_MESSAGE_SEND = "replyMessageSend";
	public final static String ACTION_RETRY_MESSAGE_SEND = "retryMessageSend";

	public static IntentBuilder_ intent(Context context) {
		return new IntentBuilder_(context);
	}

	@Override
	public void onCreate() {
		init_();
		super.onCreate();
	}

	/**
	 * roomRegistry and userRepository are process-wide singletons. Fetching them here also builds
	 * RoomRepository_ and LocalRosterStorage_ if those do not exist yet.
	 */
	private void init_() {
		this.notifManager = ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE));
		this.roomRegistry = RoomRegistry_.getInstance_(this);
		this.userRepository = UserRepository_.getInstance_(this);
		this.httpApi = HttpApi_.getInstance_(this);
	}

	@Override
	public void onHandleIntent(Intent intent) {
		super.onHandleIntent(intent);
		String action = intent.getAction();
		// Each branch needs extras; without them, nothing is called beyond the parent's handling.
		if (ACTION_REPLY_MESSAGE_SEND.equals(action)) {
			final Bundle extras_ = intent.getExtras();
			if (extras_ != null) {
				String jid = extras_.getString("jid");
				String id = extras_.getString("id");
				String replyText = extras_.getString("replyText");
				super.replyMessageSend(jid, id, replyText);
				return ;
			}
		}
		if (ACTION_RETRY_MESSAGE_SEND.equals(action)) {
			final Bundle extras_ = intent.getExtras();
			if (extras_ != null) {
				// Reads 0 when the extra is missing, for example when the retry action was set by
				// hand without errorNotificationId.
				int errorNotificationId = extras_.getInt("errorNotificationId");
				String jid = extras_.getString("jid");
				String id = extras_.getString("id");
				String replyText = extras_.getString("replyText");
				super.retryMessageSend(errorNotificationId, jid, id, replyText);
			}
		}
	}

	public static class IntentBuilder_ extends ServiceIntentBuilder<IntentBuilder_> {

		public IntentBuilder_(Context context) {
			super(context, ReplyIntentService_.class);
		}

		public IntentBuilder_ replyMessageSend(String jid, String id, String replyText) {
			super.action(ACTION_REPLY_MESSAGE_SEND);
			jid(jid);
			id(id);
			replyText(replyText);
			return this;
		}

		public IntentBuilder_ jid(String jid) {
			return super.extra(JID_EXTRA, jid);
		}

		public IntentBuilder_ id(String id) {
			return super.extra(ID_EXTRA, id);
		}

		public IntentBuilder_ replyText(String replyText) {
			return super.extra(REPLY_TEXT_EXTRA, replyText);
		}

		/**
		 * The error notification id is written first here, but the order of extras does not matter
		 * because they are read by key.
		 */
		public IntentBuilder_ retryMessageSend(int errorNotificationId, String jid, String id, String replyText) {
			super.action(ACTION_RETRY_MESSAGE_SEND);
			errorNotificationId(errorNotificationId);
			jid(jid);
			id(id);
			replyText(replyText);
			return this;
		}

		public IntentBuilder_ errorNotificationId(int errorNotificationId){
			return super.extra(ERROR_NOTIFICATION_ID_EXTRA, errorNotificationId);
		}

	}

}
