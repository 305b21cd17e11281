/*
 * Listens on an XMPP connection for message packets that carry the addlive video extension and
 * turns each call action into a posted VideoCallEvent. registerConnection attaches the listener
 * with a filter, processPacket casts the packet and delegates, handleVideoMessage extracts the
 * sender, the scope and the extension, and handleVideoCall maps the action to an event type.
 * Nothing is handled while the autoLogin preference is off. A single shared instance is used, and
 * AndroidAnnotations injects its fields.
 */
package com.renrivik.xmpp.gateways;

import android.util.Log;

import com.addlive.platform.DeviceSupportLevel;
import com.renrivik.RenriVikApplication;
import com.renrivik.RenriVikConnection;
import com.renrivik.RenriVikPrefs_;
import com.renrivik.events.VideoCallEvent;
import com.renrivik.extensions.VideoExtension;
import com.renrivik.repositories.UserRepository;
import com.renrivik.util.DebugLog;
import com.renrivik.util.JIDUtils;
import com.renrivik.util.MessageUtils;
import com.renrivik.video.VideoManager;
import com.renrivik.xmpp.RenriVikXmppService;

import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.apache.commons.lang3.ObjectUtils;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.filter.AndFilter;
import org.jivesoftware.smack.filter.PacketExtensionFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.util.StringUtils;

@EBean(scope = EBean.Scope.Singleton)
public class VideoMessageGateway
        implements PacketGateway, PacketListener {

    @Pref
    RenriVikPrefs_ prefs;

    @Bean
    UserRepository userRepository;
    @App
    RenriVikApplication app;
    @Bean
    RenriVikXmppService api;
    @Bean
    VideoManager videoManager;

    private static final String TAG = "VideoMessageGateway";

    @Override
    public void registerConnection(RenriVikConnection connection) {
        DebugLog.d(TAG, "Registering VideoMessageGateway with %s", connection);
        // The filter passes only Message packets that carry an extension with element x in this
        // namespace, so the cast in processPacket never meets another packet type.
        connection.addPacketListener(
                this,
                new AndFilter(
                        new PacketTypeFilter(Message.class),
                        new PacketExtensionFilter("x", "http://renrivik.com/protocol/addlive")));
    }

    @Override
    public void processPacket(final Packet packet) {
        DebugLog.d(TAG, "VideoMessageGateway processing message %s", packet.toString());
        try {
            handleVideoMessage((Message) packet);
        } catch (Exception ex) {
            Log.e(TAG, "Exception while handling video packet", ex);
        }
    }

    public void handleVideoMessage(Message msg) {
        DebugLog.v(TAG, "VideoMessageGateway handling video message: %s", msg.toString());
        // The sender comes from MessageUtils, while the scope is the bare form of the from
        // address, so the two values can differ for the same packet.
        String senderJID = MessageUtils.getSenderForMessage(msg, app);
        String scopeJID  = JIDUtils.bare(msg.getFrom());

        VideoExtension vid =
                (VideoExtension)msg.getExtension("x", "http://renrivik.com/protocol/addlive");
        // With no extension present the message is ignored.
        if (vid != null) {
            handleVideoCall(scopeJID, senderJID, vid);
        }
    }

    public void handleVideoCall(String scopeJID, String senderJID, VideoExtension call) {
        // Same as the four-argument form, called with a null notificationText.
        handleVideoCall(scopeJID, senderJID, call, null);
    }

    /**
     * True when jid has the current user's bare address but is not the current full JID. For
     * example, if the current JID is a@h/phone, then a@h/tablet gives true, a@h/phone gives false
     * and b@h/x gives false.
     */
    private boolean jidIsSelfFromDifferentSession(String jid) {
        return ObjectUtils.equals(StringUtils.parseBareAddress(jid), app.getCurrentUserBareJid()) &&
                ObjectUtils.notEqual(jid, app.getCurrentUserJid());
    }

    public void handleVideoCall(String scopeJID, String senderJID, VideoExtension call, String notificationText) {
        // While autoLogin is false, the message is dropped and only a warning is logged.
        if (!prefs.autoLogin().get()) {
            Log.w(TAG, "User is manually logged out... ignore notification.");
            return;
        }

        // This check only logs a warning; the call is still handled below.
        if (videoManager.getVideoSupportLevel() == DeviceSupportLevel.NOT_FUNCTIONAL) {
            DebugLog.w(TAG, "Received video message on device that doesn't support video.");
        }

        // getAction must return non-null here, because both toString and the switch dereference it
        // and a null would throw NullPointerException.
        DebugLog.v(TAG, "Handling call message %s from %s", call.getAction().toString(), scopeJID);
        boolean isSelfFromDifferentSession = jidIsSelfFromDifferentSession(senderJID);

        switch (call.getAction()) {
            case CALL:
                // A CALL produces an event only if its action initiates a call and the scope
                // differs from the current video JID, so a CALL for the active scope is ignored. A
                // CALL from the user's own other session becomes SELF_ANSWERED instead of
                // INCOMING.
                if (call.getAction().initiatesCall && !scopeJID.equals(videoManager.getCurrentVideoJid())) {
                    if (isSelfFromDifferentSession) {
                        new VideoCallEvent(VideoCallEvent.Type.SELF_ANSWERED, scopeJID, call.getMedia()).post();
                    } else {
                        new VideoCallEvent(VideoCallEvent.Type.INCOMING, scopeJID, call.getMedia()).post();
                    }
                }
                break;
            // ACCEPT and JOIN both post STARTED, and HANGUP and LEAVE both post LEFT.
            case ACCEPT:
                new VideoCallEvent(VideoCallEvent.Type.STARTED, scopeJID, call.getMedia()).post();
                break;
            case HANGUP:
                new VideoCallEvent(VideoCallEvent.Type.LEFT, scopeJID, call.getMedia()).post();
                break;
            case DECLINE:
                // A decline from the user's own other session is posted as SELF_DECLINED so that
                // it can be told apart from the peer declining.
                if (isSelfFromDifferentSession) {
                    new VideoCallEvent(VideoCallEvent.Type.SELF_DECLINED, scopeJID, call.getMedia()).post();
                } else {
                    new VideoCallEvent(VideoCallEvent.Type.DECLINED, scopeJID, call.getMedia()).post();
                }
                break;
            case JOIN:
                new VideoCallEvent(VideoCallEvent.Type.STARTED, scopeJID, call.getMedia()).post();
                break;
            case LEAVE:
                new VideoCallEvent(VideoCallEvent.Type.LEFT, scopeJID, call.getMedia()).post();
                break;
            case UNKNOWN:
                // No event is posted for UNKNOWN; the action is only logged.
                Log.e(TAG, String.format("Unexpected Video action received: %s", call.toString()));
                break;
        }
    }
}
