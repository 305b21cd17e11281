/*
 * Handles an incoming push intent and turns it into a posted notification. It reads the extras and
 * drops the message if it starts with "s/", has an unknown event type, belongs to a group other
 * than the stored one, or has its type switched off in preferences. Mention and room-invite
 * messages have their title and body rewritten first. A notification keyed by the bare target is
 * then built and posted, and every path returns START_NOT_STICKY.
 */
package com.renrivik.services.android;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.atlassian.android.core.logging.Sawyer;
import com.renrivik.RenriVikApplication;
import com.renrivik.model.RenriVikNotification;
import com.renrivik.util.JIDUtils;

import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

public class C2DMService extends Service {

    private static final String TAG = C2DMService.class.getSimpleName();

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service works only through start requests.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Sawyer.d(TAG, "Starting C2DM service to handle notification");

        // The cast requires the application class to be RenriVikApplication, whose prefs are read
        // below.
        RenriVikApplication app = (RenriVikApplication) this.getApplication();

        String typeValue = intent.getStringExtra("event");
        String to = intent.getStringExtra("target_jid");
        String message = intent.getStringExtra("message");
        String title = intent.getStringExtra("title");
        String ticker = intent.getStringExtra("ticker");
        String senderId = intent.getStringExtra("chat-id");
        String groupId = intent.getStringExtra("group-id");

        // A message starting with "s/" ends here, before anything is logged or posted.
        if (message != null && message.startsWith("s/".toLowerCase(Locale.getDefault()))) {
            return Service.START_NOT_STICKY;
        }
        Sawyer.d(TAG, "Message of type '%s' received for jid: %s", typeValue, to);
        Sawyer.d(TAG, "Intent extras: %s", intent.getExtras());

        // The bare form of the target is what the notification builder receives at the end.
        to = JIDUtils.bare(to);
        final RenriVikNotification.NotificationType type;
        try {
            type = RenriVikNotification.NotificationType.forName(typeValue);
        }
        catch (IllegalArgumentException e) {
            // An event value that forName rejects is logged and dropped instead of crashing the
            // service.
            Sawyer.e(TAG, e, "invalid typeValue");
            return Service.START_NOT_STICKY;
        }
        // String.valueOf makes the stored id comparable with the string extra. A missing group-id
        // extra never equals it, so that message is dropped.
        String currentGroup = String.valueOf(app.prefs.groupId().get());

        if(!currentGroup.equals(groupId)){
            Sawyer.e(TAG, "Received notification for signed-out group");
            return Service.START_NOT_STICKY;
        }

        String senderName = null;
        // substringBetween returns null when the title is null or lacks the quoted-room pattern.
        String room = StringUtils.substringBetween(title, "the room \"", "\"");

        // For mentions, prefix the pushed message with the mentioner's name.
        if (RenriVikNotification.NotificationType.MENTION == type) {
            if (!app.prefs.pushRoomMentions().get()) {
                return Service.START_NOT_STICKY;
            }
            // With a title such as A mentioned you in the room "dev", senderName becomes "A" and
            // room becomes "dev". If " mentioned " is absent, the whole title is used.
            senderName = StringUtils.substringBefore(title, " mentioned ");
            if (StringUtils.isNotBlank(title)) {
                title = room;
            }
            // For example, the message "hi" becomes "<b>A: </b>hi".
            message = "<b>" + senderName + ": </b>" + message;
        }
        else if (RenriVikNotification.NotificationType.ROOM_INVITE == type) {
            if (!app.prefs.pushRoomInvites().get()) {
                return Service.START_NOT_STICKY;
            }
            if (StringUtils.isNotBlank(title)) {
                title = "Room invite: " + room;
            }
            else {
                title = "Room invite";
            }
            // For invites, the room name stands in as the sender id, and the body becomes the
            // ticker text.
            senderId = room;
            message = ticker;
        }
        else if (RenriVikNotification.NotificationType.OTO_MESSAGE == type
                 && !app.prefs.pushOtoMessages().get()
                 || (RenriVikNotification.NotificationType.OTO_CALL == type
                     || RenriVikNotification.NotificationType.OTO_CALL_HANGUP == type)
                 && !app.prefs.pushOtoCalls().get()) {
            // Because && binds tighter than ||, this drops one-to-one messages when
            // pushOtoMessages is off, and calls or hangups when pushOtoCalls is off. Other types
            // fall through unchanged.
            return Service.START_NOT_STICKY;
        }

        // Build the notification and post it
        RenriVikNotification notification = RenriVikNotification.newBuilder(to)
                                                              .notificationType(type)
                                                              .body(message)
                                                              .ticker(ticker)
                                                              .title(title)
                                                              .senderId(senderId)
                                                              .build();
        notification.post();
        // With START_NOT_STICKY, the system does not restart the service for this command if it is
        // killed.
        return Service.START_NOT_STICKY;
    }
}
