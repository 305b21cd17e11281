/*
 * Listens for video call events and turns them into system notifications: an incoming-call
 * notification with Decline or Ignore and Answer buttons while the app is not active, and a
 * missed-call notification with a Call back button once a call goes unanswered. Incoming calls add
 * the caller's jid to a shared pending set and start a 20 second main-thread timer. Whichever
 * comes first, the timer firing or a LEFT event, shows the missed call, while answering, declining
 * or clear() remove the jid so no missed call appears. Notification ids and PendingIntent request
 * codes both come from the jid combined with the notification type.
 */
package com.renrivik.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.util.Log;

import com.addlive.platform.DeviceSupportLevel;
import com.renrivik.Constants;
import com.renrivik.RenriVikPrefs_;
import com.renrivik.R;
import com.renrivik.activities.SignedOutActivity_;
import com.renrivik.events.Event;
import com.renrivik.events.VideoCallEvent;
import com.renrivik.repositories.UserRepository;
import com.renrivik.util.AvatarUtils;
import com.renrivik.util.DebugLog;
import com.renrivik.util.JIDUtils;
import com.renrivik.video.DeclineCallReceiver_;
import com.renrivik.video.VideoManager;
import com.renrivik.video.VideoMedium;
import com.renrivik.xmpp.RenriVikXmppService;

import java.util.Collections;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Set;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.SystemService;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.apache.commons.lang3.StringUtils;

@EBean(scope = EBean.Scope.Singleton)
public class VideoNotificationManager {

    /**
     * Kept to 23 characters, the tag length android.util.Log accepts on older Android releases.
     */
    private final static String TAG = "VideoNotificationManage";

    /**
     * Measured against SystemClock.uptimeMillis when scheduling the missed-call timer, e.g. a call
     * arriving at uptime 100000 is checked at 120000.
     */
    private static final long MISSED_CALL_TIMEOUT_MS = 20 * 1000;

    @RootContext
    Context context;

    @SystemService
    NotificationManager notificationManager;

    @Pref
    RenriVikPrefs_ prefs;

    @Bean
    UserRepository userRepository;

    @Bean
    RenriVikXmppService api;

    @Bean
    AppStateManager appState;

    @Bean
    AvatarUtils avatarUtils;

    @Bean
    VideoManager videoManager;

    /**
     * Jids of incoming calls not yet answered, declined or shown as missed. It is synchronized
     * because the event thread adds and removes entries while the main-thread timer reads them.
     */
    private Set<String> pendingMissedCallNotifications = Collections.synchronizedSet(new HashSet<String>());

    /**
     * Timer runnables are posted with the interned jid as token; Handler matches tokens by
     * reference, so interning lets a later call for the same jid find and remove the earlier
     * timer.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Receives events on a background thread. The stored support level defaults to NOT_SUPPORTED's
     * name when unset, and valueOf throws if the stored text is not a constant name. Only
     * NOT_FUNCTIONAL takes the reduced path, where incoming calls get an informational
     * notification and all other event types are ignored; every other level, including the
     * default, gets full call handling.
     */
    public void onEventBackgroundThread(VideoCallEvent event) {
        DebugLog.v(TAG, "Handling VideoCallEvent: %s", event);

        DeviceSupportLevel supportLevel = DeviceSupportLevel.valueOf(prefs.videoSupport().getOr(DeviceSupportLevel.NOT_SUPPORTED.name()));

        if (supportLevel == DeviceSupportLevel.NOT_FUNCTIONAL) {
            if (event.getType() == VideoCallEvent.Type.INCOMING) {
                handleUnsupportedNotification(event.getJid());
            }
        } else {
            if (event.getType() == VideoCallEvent.Type.INCOMING) {
                handleIncomingCall(event.getJid(), event.getMedia());
            } else if (event.getType() == VideoCallEvent.Type.LEFT) {
                // A LEFT event only becomes a missed call while the jid is still pending, so a
                // caller who hangs up after the call was answered or declined produces nothing.
                if (pendingMissedCallNotifications.contains(event.getJid())) {
                    showMissedCallNotification(event.getJid(), null);
                }
            } else if (event.getType().equals(VideoCallEvent.Type.SELF_DECLINED)) {
                //The user declined the call themselves, so it is no longer a pending missed call.
                cancelMissedCallNotification(event.getJid());
            } else if (event.getType().equals(VideoCallEvent.Type.SELF_ANSWERED)) {
                //The user answered the call themselves, so it is no longer a pending missed call.
                cancelMissedCallNotification(event.getJid());
            }
        }
    }

    public VideoNotificationManager() {
        super();
        // Registering here means each instance starts receiving events as soon as it is
        // constructed.
        Event.eventBus.register(this);
    }

    /**
     * Shows an italic "attempted video call" notice under the caller's name, only while the app is
     * inactive. It reuses the INCOMING id, so it replaces any incoming notification for that jid.
     * It starts no timer, so no missed call follows.
     */
    private void handleUnsupportedNotification(final String jid) {
        if (!appState.isActive()) {
            int notificationId = getNotificationId(jid, VideoNotificationType.INCOMING);
            String displayName = userRepository.getDisplayName(jid);

            String tickerText = context.getString(R.string.attempted_video_call);
            Spannable spannable = new SpannableString(tickerText);
            spannable.setSpan(new StyleSpan(Typeface.ITALIC), 0, spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            NotificationCompat.Builder builder = getBaseVideoNotificationBuilder(jid, spannable, displayName);

            setNotificationPrefs(builder);

            // Set click intent
            PendingIntent intent = getUnsupportedIntent(jid, notificationId);
            builder.setContentIntent(intent);

            // Build the notification and tell the Notification Manager
            Notification notification = builder.build();
            // Applied to the built Notification because the insistent flag can only be set on the
            // built object, not through the builder.
            setNotificationPrefs(notification);

            notificationManager.notify(notificationId, notification);
        }
    }

    /**
     * Posts the incoming-call notification only when the app is inactive, but schedules the
     * missed-call timer in every case. If the call arrives at uptime T and LEFT arrives at T+5000,
     * the missed call is shown then and the jid is removed, so the check at T+20000 finds nothing
     * and does nothing.
     */
    private void handleIncomingCall(final String jid, EnumSet<VideoMedium> media) {
        if (!appState.isActive()) {
            // Construct the id
            int notificationId = getNotificationId(jid, VideoNotificationType.INCOMING);

            String tickerText = getTickerText(jid, media);
            String contentTitle = context.getString(R.string.incoming_renrivik_call);
            NotificationCompat.Builder builder = getBaseVideoNotificationBuilder(jid, tickerText, contentTitle);
            setNotificationPrefs(builder);

            builder.setPriority(NotificationCompat.PRIORITY_HIGH);

            // Set click intent
            PendingIntent intent = getViewIntent(jid, notificationId);
            builder.setContentIntent(intent);

            // Decline/Ignore
            String declineText = api.isConnected() ? context.getString(R.string.decline) : context.getString(R.string.ignore);
            PendingIntent declineIntent = getDeclineIntent(jid, notificationId);
            builder.addAction(R.drawable.ic_action_close, declineText, declineIntent);

            // Answer
            PendingIntent answerIntent = getAnswerIntent(jid, notificationId);
            builder.addAction(R.drawable.ic_action_answer_call, context.getString(R.string.answer), answerIntent);

            // Build the notification and tell the Notification Manager
            Notification notification = builder.build();
            setNotificationPrefs(notification);

            notificationManager.notify(notificationId, notification);
        }

        // If the call is still pending after the timeout, turn it into a missed call notification.
        mainHandler.removeCallbacksAndMessages(jid.intern());
        pendingMissedCallNotifications.add(jid);
        mainHandler.postAtTime(new Runnable() {
            @Override
            public void run() {
                if (pendingMissedCallNotifications.contains(jid)) {
                    showMissedCallNotification(jid, null);
                }
            }
        }, jid.intern(), SystemClock.uptimeMillis() + MISSED_CALL_TIMEOUT_MS);
    }

    /**
     * Shared setup for every video notification. The avatar is optional, the ticker doubles as the
     * body text, and auto-cancel removes the notification when it is tapped.
     */
    private NotificationCompat.Builder getBaseVideoNotificationBuilder(String jid, CharSequence tickerText, String contentTitle) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context).setSmallIcon(R.drawable.ic_stat_renrivik);

        Bitmap avatar = avatarUtils.getAvatarForPhone(jid);
        if (avatar != null) {
            builder.setLargeIcon(avatar);
        }

        builder.setTicker(tickerText)
                .setColor(context.getResources().getColor(R.color.launcher_icon_color))
                .setContentTitle(contentTitle)
                .setContentText(tickerText)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true);

        return builder;
    }

    /**
     * Replaces the incoming notification with a missed-call one and drops the jid from the pending
     * set, so the timer and a later LEFT event cannot show it twice. Both callers pass null for
     * messageBody, so defaultIfBlank always picks the "missed call from" text. Ringtone, vibration
     * and insistent settings are not applied here.
     */
    private void showMissedCallNotification(String jid, String messageBody) {
        // If this was an incoming call notification, remove it because it's no longer valid.
        notificationManager.cancel(getNotificationId(jid, VideoNotificationType.INCOMING));

        // Show the missed call
        int notificationId = getNotificationId(jid, VideoNotificationType.MISSED);
        pendingMissedCallNotifications.remove(jid);

        String displayName = userRepository.getDisplayName(jid);
        String missedCallMessage = context.getString(R.string.missed_call_from, displayName);
        String tickerText = StringUtils.defaultIfBlank(messageBody, missedCallMessage);
        String contentTitle = context.getString(R.string.missed_renrivik_call);
        NotificationCompat.Builder builder = getBaseVideoNotificationBuilder(jid, tickerText, contentTitle);

        builder.setPriority(NotificationCompat.PRIORITY_DEFAULT);

        // Set click intent
        PendingIntent intent = getMissedCallIntent(jid, notificationId);
        builder.setContentIntent(intent);

        // Call back
        PendingIntent callBackIntent = getCallBackIntent(jid, notificationId);
        builder.addAction(R.drawable.ic_action_answer_call, context.getString(R.string.call_back), callBackIntent);

        // Build the notification and tell the Notification Manager
        Notification notification = builder.build();

        notificationManager.notify(notificationId, notification);
    }

    private int getNotificationId(final String jid, VideoNotificationType type) {
        // Hashes the jid together with the type name. The same jid and type always give the same
        // id, so a newer notification of that kind replaces the older one rather than stacking.
        return JIDUtils.getHashedJid(jid, type.toString());
    }

    @SuppressWarnings("deprecation")
    private void setNotificationPrefs(NotificationCompat.Builder builder) {
        // Vibration is skipped while a call is already active, even when the preference is on.
        if (prefs.videoVibrate().get() && !videoManager.isCallActive()) {
            builder.setVibrate(Constants.CALL_VIBRATION_PATTERN);
        }

        String ringtone = prefs.videoRingtoneUri().get();
        if (prefs.videoRing().get()) {
            Uri ringtoneUri = null;
            try {
                // A blank saved ringtone falls back to the system default ringtone. Any exception
                // while parsing or setting it is only logged, leaving the notification silent.
                if (StringUtils.isNotBlank(ringtone)) {
                    ringtoneUri = Uri.parse(ringtone);
                } else {
                    ringtoneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
                }
                builder.setSound(ringtoneUri, AudioManager.STREAM_RING);
            } catch (Exception e) {
                Log.e(TAG, "Could not set video notification ringtone " + ringtoneUri, e);
            }
        }
    }

    @SuppressWarnings("deprecation")
    private void setNotificationPrefs(Notification notification) {
        if (prefs.videoRing().get()) {
            // FLAG_INSISTENT repeats the sound until the notification is cancelled or opened, so
            // it follows the ring preference.
            notification.flags |= Notification.FLAG_INSISTENT;
        }
    }

    /**
     * Picks the most specific wording by precedence screen share, then video, then audio. For
     * example, {AUDIO, VIDEO} yields the video wording, and an empty set yields the generic one.
     * The format is then filled with the caller's display name.
     */
    private String getTickerText(String jid, EnumSet<VideoMedium> media) {
        String tickerFormat;
        if (media.contains(VideoMedium.SCREEN)) {
            tickerFormat = context.getString(R.string.incoming_screen_share_from);
        } else if (media.contains(VideoMedium.VIDEO)) {
            tickerFormat = context.getString(R.string.incoming_video_call_from);
        } else if (media.contains(VideoMedium.AUDIO)) {
            tickerFormat = context.getString(R.string.incoming_audio_call_from);
        } else {
            tickerFormat = context.getString(R.string.incoming_call_from);
        }

        String displayName = userRepository.getDisplayName(jid);
        return String.format(tickerFormat, displayName);
    }

    /**
     * These extras tell the opened screen which jid's call the notification refers to and which
     * notification id to clear.
     */
    private Intent populateVideoIntent(Intent intent, final String scopeJid, int notificationId) {
        intent.putExtra("notification_video_jid", scopeJid);
        intent.putExtra("notification_type", "video_call");
        intent.putExtra("notification_id", notificationId);
        return intent;
    }

    /**
     * With auto-login on and a screen in front, the notification reopens a copy of that screen's
     * intent. Otherwise it opens the signed-out activity in a fresh task that clears anything
     * already stacked.
     */
    private Intent getCurrentActivityIntent() {
        Intent intent;
        if (prefs.autoLogin().get() && appState.getCurrentActivity() != null) {
            intent = new Intent(appState.getCurrentActivity().getIntent());
        } else {
            intent = SignedOutActivity_.intent(context).get().addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        return intent;
    }

    private PendingIntent getUnsupportedIntent(final String scopeJid, int notificationId) {
        Intent intent = getCurrentActivityIntent();
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Each PendingIntent uses the notification id as its request code, and FLAG_UPDATE_CURRENT
        // refreshes the extras of an existing match instead of keeping stale ones.
        return PendingIntent.getActivity(context, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Tapping the notification body carries the video extras but keeps the action of the copied
     * intent.
     */
    private PendingIntent getViewIntent(final String scopeJid, int notificationId) {
        Intent intent = getCurrentActivityIntent();
        intent = populateVideoIntent(intent, scopeJid, notificationId);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return PendingIntent.getActivity(context, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private PendingIntent getAnswerIntent(final String scopeJid, int notificationId) {
        Intent intent = getCurrentActivityIntent();
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent = populateVideoIntent(intent, scopeJid, notificationId);
        // The distinct action keeps this PendingIntent separate from the view intent even though
        // both share the same request code.
        intent.setAction("com.renrivik.intent.ANSWER");
        return PendingIntent.getActivity(context, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Sent as a broadcast to DeclineCallReceiver_ rather than opening a screen. The action tells
     * the receiver whether to decline, which needs a live connection, or just ignore the call
     * locally.
     */
    private PendingIntent getDeclineIntent(String scopeJid, int notificationId) {
        Intent intent = new Intent(context, DeclineCallReceiver_.class);
        intent = populateVideoIntent(intent, scopeJid, notificationId);

        // Decline if connected, otherwise just ignore the call.
        if (api.isConnected()) {
            intent.setAction("com.renrivik.intent.DECLINE");
        } else {
            intent.setAction("com.renrivik.intent.IGNORE");
        }

        PendingIntent declineIntent = PendingIntent.getBroadcast(context, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        String declineText = api.isConnected() ? context.getString(R.string.decline) : context.getString(R.string.ignore);

        return declineIntent;
    }

    /**
     * Uses the "notification_jid" key and the "missed_video_call" type rather than the video
     * extras, so the opened screen can tell a missed call from a live one.
     */
    private PendingIntent getMissedCallIntent(String scopeJid, int notificationId) {
        Intent intent;
        intent = getCurrentActivityIntent();
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("notification_jid", scopeJid);
        intent.putExtra("notification_type", "missed_video_call");
        return PendingIntent.getActivity(context, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
    
    /**
     * Carries the same video extras as an incoming call and adds the CALL_BACK action.
     */
    private PendingIntent getCallBackIntent(final String scopeJid, int notificationId) {
        Intent intent = getCurrentActivityIntent();
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent = populateVideoIntent(intent, scopeJid, notificationId);
        intent.setAction("com.renrivik.intent.CALL_BACK");        
        return PendingIntent.getActivity(context, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public void clear() {
        // Timers already posted still run, but they find no pending jid, so no missed-call
        // notifications follow.
        pendingMissedCallNotifications.clear();
    }

    /**
     * Cancels the incoming notification, not the missed one, and removes the jid from the pending
     * set so neither the timer nor LEFT later shows a missed call.
     */
    public void cancelMissedCallNotification(final String scopeJid) {
        DebugLog.v(TAG, "Canceling missed call notification for %s", scopeJid);
        notificationManager.cancel(getNotificationId(scopeJid, VideoNotificationType.INCOMING));
        pendingMissedCallNotifications.remove(scopeJid);
    }

    /**
     * Each constant's name is mixed into the notification id in getNotificationId.
     */
    private static enum VideoNotificationType {
        INCOMING,
        MISSED,
    }
}
