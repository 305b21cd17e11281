/*
 * Turns a push intent into an app action: reads the event type, target JID, message, title and
 * ticker extras, drops types the user's push preferences turn off, reformats mentions and room
 * invites, starts call or hangup handling for call events, and shows every other event as a
 * notification. Each path returns START_NOT_STICKY, so the system does not recreate the service
 * after killing it unless new intents are pending.
 */
package com.renrivik.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.renrivik.RenriVikApplication;
import com.renrivik.extensions.VideoExtension;
import com.renrivik.util.DebugLog;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;

public class C2DMService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        DebugLog.d("C2DMService", "Starting C2DM service to handle notification");
        RenriVikApplication app = (RenriVikApplication) getApplication();

        String type = intent.getStringExtra("event");
        String jid = intent.getStringExtra("target_jid");
        String message = intent.getStringExtra("message");
        String title = intent.getStringExtra("title");
        String ticker = intent.getStringExtra("ticker");

        DebugLog.d("C2DMService", "Message of type '%s' received for jid: %s", type, jid);
        DebugLog.d("C2DM", "Intent extras: %s", intent.getExtras());

        // for mentions and room invites, the room name is quoted after "the room" in the title;
        // use it in place of the generic title
        String roomName = StringUtils.substringBetween(title, "the room \"", "\"");

        if ("mention".equals(type)) {
            if (!app.prefs.pushRoomMentions().get()) {
                return START_NOT_STICKY;
            }
            // Example: for the title Ann mentioned you in the room "Ops" and message hi, the
            // notification gets title Ops and message Ann: hi.
            String mentioner = StringUtils.substringBefore(title, " mentioned ");
            title = StringUtils.isNotBlank(title) ? roomName : title;
            message = mentioner + ": " + message;
        } else if ("room_invite".equals(type)) {
            if (!app.prefs.pushRoomInvites().get()) {
                return START_NOT_STICKY;
            }
            // A non-blank title becomes e.g. Room invite: Ops, and the body shown is the ticker.
            title = StringUtils.isNotBlank(title) ? "Room invite: " + roomName : "Room invite";
            message = ticker;
        } else if (("oto_message".equals(type) && !app.prefs.pushOtoMessages().get()) ||
                (("oto_call".equals(type) || "oto_call_hangup".equals(type)) && !app.prefs.pushOtoCalls().get())) {
            // Direct messages are dropped when their pref is off, calls and hangups when the call
            // pref is off; types not named here fall through to a notification.
            return START_NOT_STICKY;
        }

        if ("oto_call".equals(type)) {
            // The target JID is passed as both of the first two arguments.
            app.handleVideoCall(jid, jid, VideoExtension.createCallAction(), message);
        } else if ("oto_call_hangup".equals(type)) {
            app.handleVideoCall(jid, jid, VideoExtension.createHangupAction(), message);
        } else {
            //unescape HTML ('&' turned into '&amp;', etc.)
            app.showNotification(type, jid, ticker, title, StringEscapeUtils.unescapeHtml(message));
        }

        return START_NOT_STICKY;
    }
}
