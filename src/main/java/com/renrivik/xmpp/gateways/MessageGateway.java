package com.renrivik.xmpp.gateways;

import android.os.Handler;
import android.os.Looper;

import com.atlassian.android.core.logging.Sawyer;
import com.renrivik.RenriVikApplication;
import com.renrivik.RenriVikConnection;
import com.renrivik.R;
import com.renrivik.StringResolver;
import com.renrivik.extensions.DetailedDelayInformation;
import com.renrivik.extensions.RenriVikExtension;
import com.renrivik.extensions.ReplacementExtension;
import com.renrivik.model.RenriVikNotification;
import com.renrivik.model.Room;
import com.renrivik.pref.RenriVikPrefs;
import com.renrivik.repositories.RoomRepository;
import com.renrivik.repositories.SessionManager;
import com.renrivik.repositories.UserRepository;
import com.renrivik.services.AppStateManager;
import com.renrivik.services.UnreadTracker;
import com.renrivik.services.readstate.ReadStateManager;
import com.renrivik.util.JIDUtils;
import com.renrivik.util.MessageUtils;
import com.renrivik.util.time.EpochTimeUtility;

import java.util.Arrays;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smackx.ChatState;
import org.jivesoftware.smackx.packet.ChatStateExtension;
import org.jivesoftware.smackx.packet.MUCUser;

/**
 * Listens for incoming message packets, tracks unread state and posts notifications for them.
 *
 */
public class MessageGateway implements PacketGateway, PacketListener {

    private final static String TAG = "MessageGateway";
    private final RenriVikApplication app;
    private final StringResolver stringResolver;
    private final AppStateManager appState;
    private final RoomRepository roomRepository;
    private final UserRepository userRepository;
    private final UnreadTracker unreadTracker;
    private final RenriVikPrefs prefs;
    private final SessionManager sessionManager;
    private final ReadStateManager readStateManager;
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    public MessageGateway(RenriVikApplication app, StringResolver stringResolver, AppStateManager appState,
                          RoomRepository roomRepository, UserRepository userRepository,
                          UnreadTracker unreadTracker, RenriVikPrefs prefs, SessionManager sessionManager,
                          ReadStateManager readStateManager) {
        this.appState = appState;
        this.app = app;
        this.stringResolver = stringResolver;
        this.roomRepository = roomRepository;
        this.userRepository = userRepository;
        this.unreadTracker = unreadTracker;
        this.prefs = prefs;
        this.sessionManager = sessionManager;
        this.readStateManager = readStateManager;
    }

    private boolean listenForAnotherSession = false;
    private boolean anotherSessionHasPriority = false;

    @Override
    public void registerConnection(RenriVikConnection connection) {
        Sawyer.d(TAG, "Registering MessageGateway with %s", connection);

        connection.addPacketListener(this, new PacketTypeFilter(Message.class));
    }

    @Override
    public void processPacket(Packet packet) {
        try {
            handleMessage((Message) packet);
        } catch(Exception e) {
            Sawyer.e(TAG, e, "Exception while handling message packet");
        }
    }

    void handleMessage(Message message) {
        Sawyer.d(TAG, "MessageGateway handling message %s", message.toString());
        String jid = message.getFrom();
        String sender = MessageUtils.getSenderForMessage(message, userRepository, prefs);
        String strippedJid = JIDUtils.bare(jid);

        RenriVikExtension hcExtension = (RenriVikExtension)message.getExtension("x", "http://renrivik.com/protocol/muc#room");
        //carries the invite if the message is a room invite
        MUCUser mucUser = (MUCUser) message.getExtension("x", "http://jabber.org/protocol/muc#user");
        if (mucUser != null && mucUser.getInvite() != null) {
            MUCUser.Invite invite = mucUser.getInvite();
            handleRoomInvite(message, invite);
            return;
        }

        ChatStateExtension chatStateExt = (ChatStateExtension)message.getExtension("http://jabber.org/protocol/chatstates");
        DetailedDelayInformation did = (DetailedDelayInformation)message.getExtension("urn:xmpp:delay");
        if (did != null) {
            if (     listenForAnotherSession
                    && ((message.getBody() != null)
                    || (chatStateExt != null && ChatState.composing.toString().equals(chatStateExt.getElementName())))
                    && jidIsSelfFromDifferentSession(sender)) {
                setAnotherSessionHasPriority(true);
            }
            return;
        }

        String chattingWith = appState.getFocusedJid();
        boolean chattingRelevantThread = chattingWith != null && JIDUtils.bare(chattingWith).equals(strippedJid);
        // Don't notify for messages that were being seen in real time
        if (chattingRelevantThread && appState.isAppVisible()) {
            return;
        }

        boolean shouldHaveIncrementedUnread = (message.getBody() != null && message.getBody().trim().length() > 0)
                & (sender == null || !JIDUtils.bare(sender).equals(sessionManager.getCurrentSession().user.bareJid));

        if (hcExtension != null) {
            String notify = hcExtension.getValue("notify");
            if (notify != null) {
                shouldHaveIncrementedUnread &= Arrays.asList("yes","1","true").contains(notify.toLowerCase());
            }
        }

        ReplacementExtension replExtension = (ReplacementExtension)message.getExtension("replace","urn:xmpp:message-correct:0");
        if (replExtension != null) {
            shouldHaveIncrementedUnread &= false;
        }

        if (shouldHaveIncrementedUnread) {
            unreadTracker.incrementUnreadCount(jid);
        }

        boolean hasRelevantMention = StringUtils.isNotEmpty(message.getBody())
                && sessionManager.getCurrentSession().user.nameRegex.matcher(message.getBody()).find();
        RenriVikNotification.NotificationType notificationType = hasRelevantMention ? RenriVikNotification.NotificationType.MENTION : RenriVikNotification.NotificationType.MESSAGE;
        if (shouldHaveIncrementedUnread && hasRelevantMention) {
            unreadTracker.indicateConversationHasUnreadMention(jid);
        }
        else if (JIDUtils.isRoomJid(jid) && !hasRelevantMention) {
            shouldHaveIncrementedUnread &= (prefs.notifyForAllRoomMessages().get() && prefs.stayConnected().get());
        }
        else if (JIDUtils.isUserJid(jid)) {
            if (shouldHaveIncrementedUnread) {
                unreadTracker.indicateConversationHasUnreadMention(jid);
            }
            notificationType = RenriVikNotification.NotificationType.OTO_MESSAGE;
            if (shouldHaveIncrementedUnread) {
                listenForAnotherSession = true;
            }
        }

        boolean shouldDisplayStayConnectedNotification = (prefs.stayConnected().get() || appState.isAppVisible())
                && shouldHaveIncrementedUnread;

        if (shouldDisplayStayConnectedNotification
                & (message.getBody() != null && !message.getBody().startsWith("s/"))) {

            String messageBody = message.getBody();

            String messageTitle = userRepository.getDisplayName(sender).toBlocking().firstOrDefault("");
            if (messageTitle.isEmpty()) {
                messageTitle = JIDUtils.resource(jid);
                if (messageTitle == null) {
                    messageTitle = stringResolver.getString(R.string.new_message);
                }
            }
            String messageSummary = messageTitle + ": " + messageBody;
            int senderId = 0;
            if (JIDUtils.isRoomJid(jid)) {
                Room room = roomRepository.get(JIDUtils.bare(jid)).toBlocking().first();
                if (room != null) {
                    messageBody = "<b>" + messageTitle + ": </b>" + messageBody;
                    messageSummary = "(" + room.name + ") " + messageSummary;
                    messageTitle = room.name;
                    senderId = room.id;
                }
            } else if (JIDUtils.isUserJid(jid)) {
                senderId = JIDUtils.getJidUserId(strippedJid);
            }

            RenriVikNotification.newBuilder(strippedJid)
                    .notificationType(notificationType)
                    .body(messageBody)
                    .title(messageTitle)
                    .ticker(messageSummary)
                    .senderId(String.valueOf(senderId))
                    .build().post();
        }

        if (     JIDUtils.isUserJid(jid)
                && StringUtils.isNotEmpty(message.getBody())
                && JIDUtils.bare(message.getTo()).equals(getCurrentUserBareJid())
                && app.getChatListener(jid) == null) {
            app.joinChat(jid);

            if(readStateManager.isEnabled()) {
                startTrackingReadStateForNewChat(jid, message.getTimestampWithMicroseconds());
            }
        }
    }

    private void startTrackingReadStateForNewChat(final String jid, final String timeStamp) {
        if(jid == null || timeStamp == null) {
            return;
        }

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                readStateManager.startTrackingNewlyJoinedChat(JIDUtils.bare(jid), EpochTimeUtility.getMicrosEpoch(timeStamp));
            }
        });
    }

    private void handleRoomInvite(Message message, MUCUser.Invite invite) {
        String roomJid = JIDUtils.bare(message.getFrom());

        Room room = roomRepository.get(JIDUtils.bare(roomJid)).toBlocking().first();

        if (room == null) {
            RenriVikExtension hce = (RenriVikExtension) message.getExtension("x", "http://renrivik.com/protocol/muc#room");
            if (hce == null) {
                Sawyer.e("RenriVikApplication", "Error handling room invite - could not find RenriVik MUC extension data");
                return;
            }
            int id = hce.getValue("id") != null ? Integer.valueOf(hce.getValue("id")) : 0;
            String name = StringUtils.defaultString(hce.getValue("name"));
            Room.Builder builder = Room.newBuilder()
                    .jid(roomJid)
                    .name(name)
                    .id(id);
            if (id == 0) {
                Sawyer.d(TAG, "Room id was not populated on an invite!");
            }
            builder.privacy(hce.getValue("privacy"));
            builder.topic(hce.getValue("topic"));
            if (name == null) {
                Sawyer.e("RenriVikApplication", "Error handling room invite - room had no name");
                return;
            }
            room = builder.build();

            boolean roomExists = roomRepository.containsJid(roomJid).toBlocking().first();
            if (!roomExists) {
                roomRepository.put(room).toBlocking().first();
            }

        }

        String inviterJid = JIDUtils.bare(invite.getFrom());
        String inviterName = JIDUtils.isRoomJid(inviterJid) ? JIDUtils.resource(invite.getFrom()) : userRepository.getDisplayName(inviterJid).toBlocking().first();
        String reason = invite.getReason();
        String notifMsg = stringResolver.getString(R.string.room_invite_notif, inviterName, room.name);

        boolean isMention = false;

        if (reason != null && reason.length() > 0) {
            notifMsg = inviterName + ": " + reason;
            isMention = sessionManager.getCurrentSession().user.nameRegex.matcher(reason).find();
        }
        if (inviterJid.equals(sessionManager.getCurrentSession().user.bareJid)) {
            app.joinChat(roomJid);
        } else {
            String roomId = room != null ? String.valueOf(room.id) : null;

            RenriVikNotification.NotificationType notificationType = isMention
                    ? RenriVikNotification.NotificationType.MENTION
                    : RenriVikNotification.NotificationType.ROOM_INVITE;

            RenriVikNotification.newBuilder(roomJid)
                    .notificationType(notificationType)
                    .body(notifMsg)
                    .ticker(notifMsg)
                    .senderId(roomId)
                    .title(stringResolver.getString(R.string.room_invite_notif_title, room.name))
                    .build().post();

        }
    }

    private boolean jidIsSelfFromDifferentSession(String jid) {
        return     (ObjectUtils.equals(JIDUtils.bare(jid), getCurrentUserBareJid()))
                && (!ObjectUtils.equals(jid, getCurrentUserJid()));
    }

    public boolean anotherSessionHasPriority() {
        return anotherSessionHasPriority;
    }

    public void setAnotherSessionHasPriority(boolean anotherSessionHasPriority) {
        this.anotherSessionHasPriority = anotherSessionHasPriority;
        this.listenForAnotherSession = false;
    }

    private String getCurrentUserJid() {
        return (sessionManager.getCurrentSession() != null)
                && (sessionManager.getCurrentSession().user != null)
                ? sessionManager.getCurrentSession().user.jid : null;
    }

    private String getCurrentUserBareJid() {
        return (sessionManager.getCurrentSession() != null)
                && (sessionManager.getCurrentSession().user != null)
                ? sessionManager.getCurrentSession().user.bareJid : null;
    }

}
