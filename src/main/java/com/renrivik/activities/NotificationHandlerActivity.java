/*
 * Handles a tapped notification without any layout: it acts on the intent extras, cancels the
 * notification and finishes at once. afterInject runs once injection is done. When a contextJid is
 * present, it first sends a wearable reply if both reply text and sender id came along, then
 * routes through handleNotification. If auto-login is off, routing sends the user to
 * SignedOutActivity. If the jid is already known, it opens that chat. Otherwise it reports the jid
 * as not loaded, queues a join request tied to FullyConnectedEvent and returns to HomeActivity.
 */
package com.renrivik.activities;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Intent;
import android.widget.Toast;

import com.renrivik.RenriVikPrefs_;
import com.renrivik.R;
import com.renrivik.analytics.RenriVikAnalyticsEventType;
import com.renrivik.analytics.event.RenriVikAnalyticsEvent;
import com.renrivik.events.ChatJoinRequestedAfterConnectEvent;
import com.renrivik.events.DeferredEvent;
import com.renrivik.events.FullyConnectedEvent;
import com.renrivik.events.JIDNotLoadedEvent;
import com.renrivik.repositories.RoomRegistry;
import com.renrivik.repositories.UserRepository;
import com.renrivik.services.AppStateManager;
import com.renrivik.services.RenriVikNotificationManager;
import com.renrivik.util.JIDUtils;
import com.renrivik.util.WearableHttpUtils;
import com.newrelic.agent.android.api.v2.TraceFieldInterface;
import com.newrelic.agent.android.background.ApplicationStateMonitor;
import com.newrelic.agent.android.instrumentation.Instrumented;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.SystemService;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.apache.commons.lang3.StringUtils;

@Instrumented
@EActivity
public class NotificationHandlerActivity extends Activity implements TraceFieldInterface {

    /**
     * Filled from the launching intent's extras. When this is empty, no reply or routing happens
     * and only the cancel runs.
     */
    @Extra
    String contextJid;

    @Extra
    int notificationId;

    @Extra
	String replyText;

    @Extra
	String senderId;

    @Extra
	String senderName;


    @Bean
    public RoomRegistry roomRegistry;

    @Bean
    public UserRepository userRepository;

    @Pref
    RenriVikPrefs_ prefs;

    @Bean
    RenriVikNotificationManager renriVikNotificationManager;

    @Bean
	AppStateManager appState;

    @SystemService
	NotificationManager notifManager;
	
    @Bean
	WearableHttpUtils wearableHttpUtils;


    @AfterInject
    void afterInject() {

        if (StringUtils.isNotEmpty(contextJid)) {
            if (StringUtils.isNotEmpty(replyText) && StringUtils.isNotEmpty(senderId)) {
				wearableHttpUtils.sendReplyToChat(contextJid, senderId, senderName, replyText);
            }
            handleNotification(contextJid, getIntent());
        }

        // Runs on every path, whether or not a jid was given, and the activity then finishes
        // without showing anything.
        notifManager.cancel(notificationId);
        finish();
    }

    public void handleNotification(String contextJid, Intent intent) {

        new RenriVikAnalyticsEvent(RenriVikAnalyticsEventType.NOTIFICATION_SELECTED).post();

        // The autoLogin preference decides whether the user counts as signed in.
        if (prefs.autoLogin().get()) {
            boolean jidTargetExists = false;
            // Defaults to the user message and switches to the room message for room jids. A jid
            // that is neither a room nor a user leaves jidTargetExists false, so it takes the
            // not-loaded path with the user message.
            String jidNotLoadedMessage = getString(R.string.jid_not_loaded_user);
            if (JIDUtils.isRoomJid(contextJid)) {
                jidNotLoadedMessage = getString(R.string.jid_not_loaded_room);
                jidTargetExists = roomRegistry.containsJid(contextJid);
            } else if (JIDUtils.isUserJid(contextJid)) {
                jidTargetExists = userRepository.containsJid(contextJid);
            }

            if (jidTargetExists) {
                appState.showChat(this, contextJid);
            } else {
                new JIDNotLoadedEvent(jidNotLoadedMessage).post();
                // Wraps the join request for this jid together with the FullyConnectedEvent type.
                new DeferredEvent<>(FullyConnectedEvent.class, new ChatJoinRequestedAfterConnectEvent(contextJid)).post();
                // FLAG_ACTIVITY_CLEAR_TOP brings an existing HomeActivity to the front and removes
                // anything above it.
                HomeActivity_.intent(this).flags(Intent.FLAG_ACTIVITY_CLEAR_TOP).start();

            }
        } else {
            Toast.makeText(this, getString(R.string.must_sign_in), Toast.LENGTH_LONG).show();
            Intent signedOutIntent = SignedOutActivity_.intent(this).get();
            // NEW_TASK combined with CLEAR_TASK empties the existing task, so back cannot return
            // to signed-in screens.
            signedOutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            signedOutIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            signedOutIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(signedOutIntent);
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        ApplicationStateMonitor.getInstance().activityStarted();
    }

    @Override
    protected void onStop() {
        super.onStop();
        ApplicationStateMonitor.getInstance().activityStopped();
    }
}
