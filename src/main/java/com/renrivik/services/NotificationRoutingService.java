package com.renrivik.services;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.RemoteInput;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.atlassian.android.core.logging.Sawyer;
import com.crashlytics.android.Crashlytics;
import com.renrivik.RenriVikApplication;
import com.renrivik.R;
import com.renrivik.activities.HomeActivity;
import com.renrivik.analytics.RenriVikAnalyticsEventType;
import com.renrivik.analytics.event.RenriVikAnalyticsEvent;
import com.renrivik.events.ChatJoinRequestedAfterConnectEvent;
import com.renrivik.events.DeferredEvent;
import com.renrivik.events.Event;
import com.renrivik.events.JIDNotLoadedEvent;
import com.renrivik.events.RoomsFullyLoadedEvent;
import com.renrivik.events.RosterUpdatedEvent;
import com.renrivik.login.ServerDomainActivity;
import com.renrivik.pref.RenriVikPrefs;
import com.renrivik.repositories.RoomRepository;
import com.renrivik.repositories.UserRepository;
import com.renrivik.util.JIDUtils;
import com.renrivik.util.WearableHttpUtils;

import org.apache.commons.lang3.StringUtils;

import javax.inject.Inject;

public class NotificationRoutingService extends IntentService {

    private static final String TAG = NotificationRoutingService.class.getSimpleName();
    private static final String SERVICE_NAME = NotificationRoutingService.class.getSimpleName();

    private static final String EXTRA_CONTEXT_JID = "contextJid";
    private static final String EXTRA_SENDER_ID = "senderId";
    private static final String EXTRA_SENDER_NAME = "senderName";
    private static final String EXTRA_REPLY_TEXT = "replyText";
    private static final String EXTRA_NOTIFICATION_ID = "notificationId";

    public static final String ACTION_ROUTING = "routing";

    @Inject AppStateManager appState;
    @Inject RenriVikPrefs prefs;
    @Inject UserRepository userRepository;
    @Inject RoomRepository roomRepository;
    @Inject NotificationManager notifManager;
    @Inject RenriVikNotificationManager renriVikNotificationManager;
    @Inject WearableHttpUtils wearableHttpUtils;

    public NotificationRoutingService() { super(SERVICE_NAME); }

    @Override
    public void onCreate() {
        super.onCreate();
        RenriVikApplication.getComponent(this).inject(this);
    }

    @Override
    public void onHandleIntent(Intent intent) {
        final String action = intent.getAction();
        Sawyer.d(TAG, "Intent received: %s", action);

        if (ACTION_ROUTING.equals(action)) {
            final Bundle extras = intent.getExtras();
            if (extras != null) {
                handleRouting(intent, extras);
            } else {
                Crashlytics.log(Log.ERROR, TAG, "Received a notification intent that was missing extras");
            }
        } else {
            Crashlytics.log(Log.ERROR, TAG, "Received a notification intent that was missing the action");
        }
    }

    private void handleRouting(Intent intent, Bundle extras) {
        String jid = extras.getString(EXTRA_CONTEXT_JID);
        int notificationId = extras.getInt(EXTRA_NOTIFICATION_ID, 0);
        String senderId = extras.getString(EXTRA_SENDER_ID);
        String senderName = extras.getString(EXTRA_SENDER_NAME);
        String replyText = extras.getString(EXTRA_REPLY_TEXT);

        if (replyText == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Bundle remoteInput = RemoteInput.getResultsFromIntent(intent);
            if (remoteInput != null) {
                String message = remoteInput.getString("IN_LINE_REPLY");
                wearableHttpUtils.sendReplyToChat(jid, senderId, senderName, message);
            } else {
                handleNotification(jid);
            }
        } else if (StringUtils.isNotEmpty(jid)) {
            if (StringUtils.isNotEmpty(replyText) && StringUtils.isNotEmpty(senderId)) {
                wearableHttpUtils.sendReplyToChat(jid, senderId, senderName, replyText);
            }
            handleNotification(jid);
        }

        notifManager.cancel(notificationId);
    }

    private void handleNotification(String jid) {
        // Record analytics.
        new RenriVikAnalyticsEvent(RenriVikAnalyticsEventType.NOTIFICATION_SELECTED).post();

        if (prefs.autoLogin().get()) {
            String errorMessage = getString(R.string.jid_not_loaded_user);
            boolean containsJid = false;

            if (JIDUtils.isRoomJid(jid)) {
                errorMessage = getString(R.string.jid_not_loaded_room);
                containsJid = roomRepository.containsJid(jid).toBlocking().first();
            } else if (JIDUtils.isUserJid(jid)) {
                containsJid = userRepository.containsJid(jid).toBlocking().first();
            }

            if (containsJid) {
                // If we have this jid ready for use, show the chat.
                appState.showChat(this, jid);
            } else {
                // If the jid has not been loaded for whatever reason,
                // post an event with a message.
                new JIDNotLoadedEvent(errorMessage).post();
                // Start listening for the room/user to reload
                new DeferredEvent<>(
                        (Class<? extends Event>) (JIDUtils.isRoomJid(jid)
                                ? RoomsFullyLoadedEvent.class
                                : RosterUpdatedEvent.class),
                        new ChatJoinRequestedAfterConnectEvent(jid)).post();
                // Show home while we wait for the jid to fully load.
                final Intent showHomeActivity = HomeActivity.createIntent(this);
                showHomeActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                showHomeActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                showHomeActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(showHomeActivity);
            }
        } else {
            // If we can't auto-login, ask the user to sign in.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(NotificationRoutingService.this, R.string.must_sign_in, Toast.LENGTH_LONG).show();
                }
            });

            final Intent showSignInActivity = ServerDomainActivity.createIntent(this);
            showSignInActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            showSignInActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            showSignInActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(showSignInActivity);
        }
    }

    public static Intent createIntent(Context context, String contextJid, int notificationId) {
        final Intent intent = new Intent(context, NotificationRoutingService.class);
        intent.putExtra(EXTRA_CONTEXT_JID, contextJid);
        intent.putExtra(EXTRA_NOTIFICATION_ID, notificationId);
        intent.setAction(ACTION_ROUTING);
        return intent;
    }

    public static Intent createIntent(Context context, String jid, String senderId, String senderName,
                                      String replyText, int notificationId) {
        final Intent intent = createIntent(context, jid, notificationId);
        intent.putExtra(EXTRA_SENDER_ID, senderId);
        intent.putExtra(EXTRA_SENDER_NAME, senderName);
        intent.putExtra(EXTRA_REPLY_TEXT, replyText);
        return intent;
    }
}
