/*
 * Turns RenriVikNotification objects into Android system notifications and keeps per-conversation
 * state so that repeated messages stack into one notification. Calls to showNotification,
 * including those made from the event bus handler, are dropped unless auto-login is on. The rest
 * are routed by type to a show method that records analytics and the latest priority body. Those
 * methods then call build, which appends the body to the conversation's history and applies style,
 * sound and vibration. Chat notifications then get a tap intent, wearable actions and a reply
 * action, and are posted under an id hashed from the context JID. clear and clearAll drop both
 * history maps, so the next notification starts a fresh stack.
 */
package com.renrivik.services;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.RemoteInput;
import android.text.Html;

import com.renrivik.R;
import com.renrivik.activities.QuickReplyActivity;
import com.renrivik.analytics.RenriVikAnalyticsEventType;
import com.renrivik.analytics.event.RenriVikAnalyticsEvent;
import com.renrivik.events.Event;
import com.renrivik.events.RenriVikNotificationCreatedEvent;
import com.renrivik.model.RenriVikNotification;
import com.renrivik.pref.RenriVikPrefs;
import com.renrivik.util.AvatarProvider;
import com.renrivik.util.JIDUtils;
import com.renrivik.util.VersionUtils;
import com.renrivik.util.WearableConnectionManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class is responsible for knowing what a {@link com.renrivik.model.RenriVikNotification} is
 * capable of (style, size, how to interact with it)
 */
public class RenriVikNotificationManager {

    private static final String TAG = "RenriVikNotificationManager";

    private final NotificationManager notificationManager;
    private final RenriVikPrefs prefs;
    private final AvatarProvider avatarProvider;
    private final Context context;
    private final WearableConnectionManager wearableConnectionManager;

    /**
     * Every body passed through build, grouped by context JID; a list keeps growing until clear or
     * clearAll removes it, and it feeds the expanded text of the stacked notification.
     */
    private Map<String, List<String>> notificationMessages = new HashMap<>();
    /**
     * Latest body per context JID from every type except MESSAGE, TEST and DEBUG; when an entry
     * exists, build shows it as the collapsed content text instead of the current body.
     */
    private Map<String, String> notificationTopPriorityMessages = new HashMap<>();

    /**
     * Salt for the id of the single stacked chat notification per conversation; clear must be
     * given this same salt to cancel that notification.
     */
    public static final String CHAT_NOTIFICATION_SALT = "CHAT_SALTY_SALT";
    /**
     * In this class it feeds only the request code of the delete PendingIntent in getDeleteIntent.
     */
    public static final String DISMISS_SALT = "dismiss";
    /**
     * Both retry paths hash with this salt: the phone retry hashes the context id plus the
     * message, and the wearable retry hashes the context id alone.
     */
    public static final String RETRY_SALT = "retry";
    // Key of the RemoteInput used for in-line replies on API 24 and later
    public static final String REMOTE_INPUT_REPLY_KEY = "IN_LINE_REPLY";

    // This is used for notifications that have no particular JID associated with them
    private static final String SYSTEM_NON_JID = "NOT_A_JID";
    /**
     * A fixed id, so a later signed-out notification replaces an earlier one instead of adding a
     * second.
     */
    public static final int SIGNED_OUT_ID = 12333;

    /**
     * Stores the injected collaborators without checking them; every show path dereferences prefs
     * and notificationManager.
     */
    public RenriVikNotificationManager(NotificationManager notificationManager,
                                      RenriVikPrefs prefs,
                                      AvatarProvider avatarProvider,
                                      Context context, WearableConnectionManager wearableConnectionManager) {
        this.notificationManager = notificationManager;
        this.prefs = prefs;
        this.avatarProvider = avatarProvider;
        this.context = context;
        this.wearableConnectionManager = wearableConnectionManager;
        // Registering here means every constructed instance receives
        // RenriVikNotificationCreatedEvent through onEventBackgroundThread, so building a second
        // instance would show each notification twice.
        Event.eventBus.register(this);
    }

    public void showNotification(final RenriVikNotification notification) {
        // Every type, TEST and DEBUG included, is dropped while auto-login is off; the wearable
        // retry and signed-out methods are public and never pass through this check.
        if (!prefs.autoLogin().get()) {
            return;
        }

        switch (notification.getNotificationType()) {
            case ROOM_INVITE:
                showRoomInviteNotification(notification);
                break;
            case MESSAGE:
                showMessageNotification(notification);
                break;
            case FAILED_MESSAGE:
                showFailedMessageNotification(notification);
                break;
            case MENTION:
                showMentionNotification(notification);
                break;
            case OTO_MESSAGE:
                showOtoMessageNotification(notification);
                break;
            case TEST:
            case DEBUG:
                showSystemNotification(notification);
                break;
            // Any other type goes down the OTO_MESSAGE path, although its real type still decides
            // whether a reply action is added later.
            default:
                showOtoMessageNotification(notification);
        }
    }

    private void showMentionNotification(RenriVikNotification notification) {
        new RenriVikAnalyticsEvent(RenriVikAnalyticsEventType.NOTIFICATION_RECEIVED).post();
        // Storing the body here makes it sticky: after a mention "hey @bob" and then a plain
        // MESSAGE "ok" for the same JID, the collapsed text stays "hey @bob" while the expanded
        // text lists both.
        notificationTopPriorityMessages.put(notification.getContextJid(), notification.getBody());

        createAndShowNotification(notification);
    }

    /**
     * A plain message leaves the top-priority map alone, so build shows a stored mention, invite
     * or similar body for this JID in place of this one.
     */
    private void showMessageNotification(RenriVikNotification notification) {
        new RenriVikAnalyticsEvent(RenriVikAnalyticsEventType.NOTIFICATION_RECEIVED).post();
        createAndShowNotification(notification);
    }

    private void showFailedMessageNotification(RenriVikNotification notification) {
        // A failed message skips analytics and build, so its body never joins the stack; it still
        // becomes the collapsed text of the next chat notification for this JID.
        notificationTopPriorityMessages.put(notification.getContextJid(), notification.getBody());
        createAndShowRetryNotification(notification);
    }

    private void showOtoMessageNotification(RenriVikNotification notification) {
        new RenriVikAnalyticsEvent(RenriVikAnalyticsEventType.NOTIFICATION_RECEIVED).post();
        notificationTopPriorityMessages.put(notification.getContextJid(), notification.getBody());
        createAndShowNotification(notification);
    }

    private void showRoomInviteNotification(RenriVikNotification notification) {
        new RenriVikAnalyticsEvent(RenriVikAnalyticsEventType.NOTIFICATION_RECEIVED).post();
        notificationTopPriorityMessages.put(notification.getContextJid(), notification.getBody());
        createAndShowNotification(notification);
    }

    private void showSystemNotification(RenriVikNotification notification) {
        // The notification is rebuilt under SYSTEM_NON_JID, so every test and debug body lands in
        // one shared history list in build, and from the second one on the expanded text lists all
        // earlier system bodies.
        NotificationCompat.Builder notificationBuilder = build(
                RenriVikNotification.newBuilder(SYSTEM_NON_JID)
                        .body(notification.getBody())
                        .title(notification.getTitle())
                        .ticker(notification.getTicker())
                        .build());

        // Remove the action which opens the client
        notificationBuilder.setContentIntent(null);
        // The id hashes the body together with SYSTEM_NON_JID and an empty salt: posting the same
        // body again replaces the earlier notification, while a new body posts a separate one.
        int notificationId = getNotificationId(SYSTEM_NON_JID + notification.getBody(), "");
        notificationManager.notify(notificationId, notificationBuilder.build());
    }

    /**
     * The request code comes from the JID hashed with DISMISS_SALT, so the chat and retry
     * notifications of one JID ask for the same request code, and FLAG_UPDATE_CURRENT refreshes
     * the extras of a matching PendingIntent.
     */
    private PendingIntent getDeleteIntent(String contextJid) {
        int hashedJid = JIDUtils.getHashedJid(contextJid, DISMISS_SALT);
        Intent dismissIntent = DismissService.getDismissIntent(context, contextJid);
        return PendingIntent.getService(context, hashedJid, dismissIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private PendingIntent getRoutingIntent(Intent routingIntent, int notificationId) {
        return PendingIntent.getService(
                context,
                // Each notification should have a unique request code, otherwise if a previous notification is open this will be triggered.
                notificationId,
                routingIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Posts or replaces the one stacked notification of a conversation: build fills the content,
     * then the tap, wearable and reply intents are attached, each keyed by the same
     * notificationId.
     */
    private void createAndShowNotification(RenriVikNotification notification) {
        NotificationCompat.Builder notificationBuilder = build(notification);

        // The id depends only on the JID and the chat salt, so each new message in a conversation
        // reuses it and the system replaces the earlier notification rather than adding another.
        int notificationId = getNotificationId(notification.getContextJid(), CHAT_NOTIFICATION_SALT);

        Intent routingIntent =
                NotificationRoutingService.createIntent(context, notification.getContextJid(), notificationId);
        routingIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        notificationBuilder.setContentIntent(getRoutingIntent(routingIntent, notificationId));

        addWearableFunctionality(notificationBuilder, notification, notificationId);

        // Room invites, and any type that arrived here through the default branch, get no reply
        // action, because this check reads the notification's real type.
        if (notification.getNotificationType() == RenriVikNotification.NotificationType.MESSAGE
                || notification.getNotificationType() == RenriVikNotification.NotificationType.MENTION
                || notification.getNotificationType() == RenriVikNotification.NotificationType.OTO_MESSAGE) {

            Intent intent = QuickReplyActivity.createIntent(context, notification, notificationId);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

            // Only the pre-N branch below uses this as the reply action's target.
            PendingIntent pendingIntent =
                    PendingIntent.getActivity(context, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            NotificationCompat.Action action;
            // From API 24 on, the reply is typed in the notification itself, and the RemoteInput
            // result under REMOTE_INPUT_REPLY_KEY is delivered to NotificationRoutingService.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Intent replyIntent = NotificationRoutingService.createIntent(
                        context,
                        notification.getContextJid(),
                        notification.getSenderId(),
                        null,
                        null,
                        notificationId);

                PendingIntent repliePendingIntent =
                        PendingIntent.getService(context, notificationId, replyIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                RemoteInput remoteInput = new RemoteInput.Builder(REMOTE_INPUT_REPLY_KEY)
                        .setLabel(context.getResources().getString(R.string.reply))
                        .build();

                action = new NotificationCompat.Action.Builder(
                        android.R.drawable.ic_menu_send,
                        context.getResources().getString(R.string.reply),
                        repliePendingIntent)
                        .addRemoteInput(remoteInput)
                        .build();
            } else {
                // Before N, tapping reply opens QuickReplyActivity; the icon is white below
                // Lollipop and black from Lollipop on.
                action = new NotificationCompat.Action.Builder(
                        Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP
                                ? R.drawable.ic_reply_white
                                : R.drawable.ic_reply_black,
                        context.getResources().getString(R.string.reply), pendingIntent)
                        .build();
            }

            notificationBuilder.addAction(action);
        }

        Notification builtNotification = notificationBuilder.build();
        notificationManager.notify(notificationId, builtNotification);

        // The watch event fires only after the notification has been posted, and only for chat
        // notifications.
        wearableConnectionManager.fireNotificationViewedOnTheWatchEvent();
    }

    /**
     * This notification is assembled without build, so it has no stacking, channel, large icon,
     * sound or vibration, and it does not touch the history map.
     */
    private void createAndShowRetryNotification(RenriVikNotification notification) {
        // For retrying messages.
        String senderId = notification.getSenderId();
        String contextId = notification.getContextJid();
        String message = notification.getBody();

        // Because the id includes the message, two different failed messages in one conversation
        // show as two retry notifications, while a repeated failure of the same text replaces the
        // first.
        int notificationId = getNotificationId(contextId + message, RETRY_SALT);
        String failedToSend = context.getResources().getString(R.string.failed_to_send_message);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context);
        notificationBuilder.setSmallIcon(R.drawable.ic_stat_renrivik);
        notificationBuilder.setContentTitle(failedToSend);
        notificationBuilder.setWhen(System.currentTimeMillis());
        notificationBuilder.setDeleteIntent(getDeleteIntent(contextId));
        notificationBuilder.setContentText(message);

        // The retry PendingIntent uses the notification id as its request code, so each failed
        // text keeps its own extras.
        Intent intent = ReplyIntentService.retryMessageSend(context, notificationId, contextId, senderId, message);
        PendingIntent pendingIntent = PendingIntent.getService(
                context,
                notificationId,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        notificationBuilder.addAction(
                new NotificationCompat.Action.Builder(
                        R.drawable.ic_stat_retry,
                        context.getResources().getString(R.string.retry),
                        pendingIntent).build());

        Notification notEx = notificationBuilder.build();
        notificationManager.notify(notificationId, notEx);
    }


    /**
     * The body is appended to the history before anything else, so the size check below always
     * sees the current message and the list is never empty when get(0) runs.
     */
    @SuppressLint("NewApi")
    private NotificationCompat.Builder build(RenriVikNotification notification) {
        boolean shouldVibrate = prefs.vibrate().get();
        boolean shouldPlaySound = prefs.playSounds().get();
        String alertUri = prefs.alertUri().get();
        String ticker = notification.getTicker();

        // Creates the history list the first time a JID is seen, or again after clear removed it.
        if (notificationMessages.get(notification.getContextJid()) == null) {
            notificationMessages.put(notification.getContextJid(), new ArrayList<String>());
        }
        notificationMessages.get(notification.getContextJid()).add(notification.getBody());

        NotificationCompat.Builder notificationBuilder = createBuilderAccordingToSdk(notification, shouldVibrate);

        notificationBuilder.setSmallIcon(R.drawable.ic_stat_renrivik);
        notificationBuilder.setTicker(ticker);
        notificationBuilder.setContentTitle(notification.getTitle());
        notificationBuilder.setWhen(System.currentTimeMillis());
        notificationBuilder.setDeleteIntent(getDeleteIntent(notification.getContextJid()));

        notificationBuilder.setColor(context.getResources().getColor(R.color.launcher_icon_color));

        final Bitmap avatarForPhone = avatarProvider.getAvatarForPhone(notification.getContextJid());
        if (avatarForPhone != null) {
            notificationBuilder.setLargeIcon(avatarForPhone);
        }

        NotificationCompat.BigTextStyle stackStyle = new NotificationCompat.BigTextStyle();
        stackStyle.setBigContentTitle(notification.getTitle());

        // With two or more bodies each is followed by a break, so bodies "a" and "b" become
        // "a<br>b<br>" and are rendered as HTML in the expanded view.
        if (notificationMessages.get(notification.getContextJid()) != null && notificationMessages.get(notification.getContextJid()).size() > 1) {
            StringBuilder contentText = new StringBuilder();
            for (String message : notificationMessages.get(notification.getContextJid())) {
                contentText.append(message).append("<br>");
            }
            stackStyle.bigText(Html.fromHtml(contentText.toString()));

        } else {
            // With one body the expanded text is just that body, parsed as HTML like the collapsed
            // text.
            stackStyle.bigText(Html.fromHtml(notificationMessages.get(notification.getContextJid()).get(0)));
        }

        notificationBuilder.setStyle(stackStyle);

        // The collapsed line prefers the stored top-priority body for this JID and otherwise uses
        // the current body.
        if (notificationTopPriorityMessages.containsKey(notification.getContextJid())) {
            notificationBuilder.setContentText(Html.fromHtml(notificationTopPriorityMessages.get(notification.getContextJid())));
        } else {
            notificationBuilder.setContentText(Html.fromHtml(notification.getBody()));
        }
        
        // Sound and the vibrate preference go into the defaults here. On Oreo and later the
        // channel also carries the vibrate setting.
        int defaults = 0;
        if (shouldPlaySound) {
            // A non-empty custom ringtone URI replaces the default sound. With sounds off,
            // no sound default is added.
            if (alertUri.length() > 0) {
                notificationBuilder.setSound(Uri.parse(alertUri));//Ringtone in which notification is played.
            } else {
                defaults |= Notification.DEFAULT_SOUND;
            }
        }
        if (shouldVibrate) {
            defaults |= Notification.DEFAULT_VIBRATE;
        }
        // With sound and vibration both off the defaults are 0, and only a custom ringtone set
        // above could make a sound.
        notificationBuilder.setDefaults(defaults);
        return notificationBuilder;
    }

    @SuppressLint("NewApi")
    private NotificationCompat.Builder createBuilderAccordingToSdk(RenriVikNotification notification, boolean shouldVibrate) {

        NotificationCompat.Builder notificationBuilder;

        // On Oreo and later each conversation gets its own channel, keyed by the JID; system
        // notifications share the single SYSTEM_NON_JID channel.
        if (VersionUtils.isBuildVersionOreoOrLater()) {
            // Create built notification channel
            String  id = notification.getContextJid(); // The id is the contextJid (which is unique)
            CharSequence name = notification.getTitle();
            String description = notification.getTitle();
            int importance = NotificationManager.IMPORTANCE_HIGH;

            // The channel name and description both come from the title, so the channel shown in
            // system settings carries the title of the most recent notification for that JID.
            NotificationChannel mChannel = new NotificationChannel(id, name, importance);
            mChannel.setDescription(description);

            // Configure the notification channel, has no sound, if we have one, you can pass it here
            mChannel.enableLights(true);
            // Android keeps the vibration setting of an existing channel when a channel with the
            // same id is created again, so a changed preference reaches only conversations whose
            // channel is new.
            mChannel.enableVibration(shouldVibrate);
            notificationManager.createNotificationChannel(mChannel);

            notificationBuilder = new NotificationCompat.Builder(context, id);

        } else {

            // Before Oreo there are no channels, so the builder is created without a channel id.
            notificationBuilder = new NotificationCompat.Builder(context);

            // High priority so that heads-up notifications are shown without channels
            notificationBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
        }

        return notificationBuilder;
    }

    /**
     * Cancels only the system notification; both history maps are left untouched.
     */
    public void clearNotification(int notificationId) {
        notificationManager.cancel(notificationId);
    }

    /**
     * The salt must match the one used when posting: CHAT_NOTIFICATION_SALT for chat
     * notifications, and RETRY_SALT for the wearable retry, whose id is hashed from the JID alone.
     */
    public void clear(String contextJid, String salt) {
        Integer notificationId = getNotificationId(contextJid, salt);

        if (notificationId != null) {
            clearNotification(notificationId);
        }
        // Dropping both entries makes the next build for this JID start a fresh single-message
        // stack with no sticky collapsed text.
        notificationMessages.remove(contextJid);
        notificationTopPriorityMessages.remove(contextJid);
    }

    /**
     * Cancels every notification this app has posted, including retries and the signed-out one,
     * and resets all conversation state.
     */
    public void clearAll() {
        notificationManager.cancelAll();
        notificationMessages.clear();
        notificationTopPriorityMessages.clear();
    }

    /**
     * The same JID and salt always give the same int, which is what lets later posts replace
     * earlier ones and lets clear find them.
     */
    private int getNotificationId(String contextJid, String salt) {
        return JIDUtils.getHashedJid(contextJid, salt);
    }

    /**
     * Event bus entry point, registered in the constructor, that sends each created notification
     * through the same auto-login check and type routing.
     */
    public void onEventBackgroundThread(RenriVikNotificationCreatedEvent event) {
        showNotification(event.getNotification());
    }

    /**
     * Voice reply for the watch, offering canned responses as choices; the result is stored under
     * the key given to the RemoteInput builder.
     */
    private void addVoiceReplyWearableAction(NotificationCompat.WearableExtender wearableExtender, RenriVikNotification notification, int notificationId) {
        String replyText = context.getResources().getString(R.string.notification_action_reply);
        String[] replyChoices = context.getResources().getStringArray(R.array.canned_responses);

        RemoteInput remoteInput = new RemoteInput.Builder("extra_voice_reply")
                .setLabel(replyText)
                .setChoices(replyChoices)
                .build();

        // The voice reply takes the base request code, and the three emoji actions take +1, +2 and
        // +3, so their PendingIntents do not overwrite one another.
        int replyRequestCode = notificationId;
        Intent replyIntent = NotificationHandlerService.createSendVoiceReplyIntent(context,
                notification.getContextJid(), notification.getSenderId(), notification.getTitle());

        PendingIntent replyPendingIntent = PendingIntent.getService(context, replyRequestCode, replyIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Action actionReply = new NotificationCompat.Action.Builder(R.drawable.ic_full_reply, replyText, replyPendingIntent)
                .addRemoteInput(remoteInput)
                .build();

        wearableExtender.addAction(actionReply);
    }

    private void addThumbsUpWearableAction(NotificationCompat.WearableExtender wearableExtender, RenriVikNotification notification, int notificationId) {
        String replyText = context.getResources().getString(R.string.emoticon_thumbs_up);
        int imageResourceId = R.drawable.thumbs_up;
        // For notificationId 1000 the codes are: voice 1000, thumbs up 1001, thumbs down 1002,
        // shrug 1003.
        int replyRequestCode = notificationId + 1;

        NotificationCompat.Action thumbsUpAction = getWearableAction(replyText, imageResourceId, replyRequestCode, notification);
        wearableExtender.addAction(thumbsUpAction);
    }

    private void addThumbsDownWearableAction(NotificationCompat.WearableExtender wearableExtender, RenriVikNotification notification, int notificationId) {
        String replyText = context.getResources().getString(R.string.emoticon_thumbs_down);
        int imageResourceId = R.drawable.thumbs_down;
        int replyRequestCode = notificationId + 2;

        NotificationCompat.Action thumbsDownAction = getWearableAction(replyText, imageResourceId, replyRequestCode, notification);
        wearableExtender.addAction(thumbsDownAction);
    }

    private void addShrugWearableAction(NotificationCompat.WearableExtender wearableExtender, RenriVikNotification notification, int notificationId) {
        String replyText = context.getResources().getString(R.string.emoticon_shrug);
        int imageResourceId = R.drawable.shrug;
        int replyRequestCode = notificationId + 3;

        NotificationCompat.Action shrugAction = getWearableAction(replyText, imageResourceId, replyRequestCode, notification);
        wearableExtender.addAction(shrugAction);
    }

    /**
     * The action text serves both as the button label and as the reply sent to
     * NotificationHandlerService.
     */
    private NotificationCompat.Action getWearableAction(String actionText, int imageResourceId, int replyRequestCode, RenriVikNotification notification) {
        Intent replyIntent = NotificationHandlerService.createSendWearActionReplyIntent(context,
                notification.getContextJid(),
                notification.getSenderId(),
                notification.getTitle(),
                actionText);
        PendingIntent replyPendingIntent = PendingIntent.getService(context, replyRequestCode, replyIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        return new NotificationCompat.Action.Builder(imageResourceId, actionText, replyPendingIntent)
                .build();
    }

    /**
     * The watch background is chosen by JID kind, and the four reply actions are then added to the
     * extender.
     */
    private void addWearableFunctionality(NotificationCompat.Builder notificationBuilder, RenriVikNotification notification, int notificationId) {
        NotificationCompat.WearableExtender wearableExtender = new NotificationCompat.WearableExtender()
                .setHintHideIcon(false);  //Just to be explicit

        // A room JID always uses the static image. A user JID uses its avatar and falls back to
        // the same image. A JID that is neither gets no background.
        if (JIDUtils.isRoomJid(notification.getContextJid())) {
            wearableExtender.setBackground(BitmapFactory.decodeResource(context.getResources(), R.drawable.content_icon_large));
        } else if (JIDUtils.isUserJid(notification.getContextJid())) {
            Bitmap avatarForWear = avatarProvider.getAvatarForWear(notification.getContextJid());
            if(avatarForWear != null) {
                wearableExtender.setBackground(avatarForWear);
            } else{
                wearableExtender.setBackground(BitmapFactory.decodeResource(context.getResources(), R.drawable.content_icon_large));
            }
        }

        // The actions are added in this order: voice, thumbs up, thumbs down, shrug.
        addVoiceReplyWearableAction(wearableExtender, notification, notificationId);
        addThumbsUpWearableAction(wearableExtender, notification, notificationId);
        addThumbsDownWearableAction(wearableExtender, notification, notificationId);
        addShrugWearableAction(wearableExtender, notification, notificationId);

        notificationBuilder.extend(wearableExtender);
    }

    /**
     * Retry notification for a reply that failed to send from the watch, with separate retry
     * targets for the phone and the watch.
     */
    public void createAndShowWearableRetryNotification(String contextId, String senderId, String message, String messageSendFailedTitle) {
        // The id leaves out the message, so each new wearable failure in a conversation replaces
        // the previous one; this differs from the phone retry id.
        int notificationId = getNotificationId(contextId, RETRY_SALT);

        String retryText = context.getResources().getString(R.string.retry);
        // With the retry string "Retry" and the message "hi", the title reads "Retry replying to
        // hi"; the joining words are fixed English.
        String contentTitle = new StringBuilder(retryText).append(" replying to ").append(message).toString();

        String failedToSend = context.getResources().getString(R.string.failed_to_send_message_wearable);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context);
        notificationBuilder.setSmallIcon(R.drawable.ic_stat_renrivik);
        notificationBuilder.setTicker(failedToSend);

        notificationBuilder.setContentTitle(contentTitle);
        notificationBuilder.setWhen(System.currentTimeMillis());
        notificationBuilder.setDeleteIntent(getDeleteIntent(contextId));
        notificationBuilder.setContentText(failedToSend);

        // On the phone, the retry goes through NotificationRoutingService and carries the message
        // and the failure title.
        final Intent routingIntent = NotificationRoutingService.createIntent(context,
                contextId,
                senderId,
                message,
                messageSendFailedTitle,
                notificationId);

        PendingIntent pendingRoutingIntent = PendingIntent.getService(
                context,
                notificationId,
                routingIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        notificationBuilder.addAction(
                new NotificationCompat.Action.Builder(
                        R.drawable.ic_stat_retry,
                        retryText,
                        pendingRoutingIntent).build());

        /*Phone Action ends here*/

        //Do the same for Wear
        PendingIntent pendingIntent = PendingIntent.getService(
                context,
                notificationId,
                NotificationHandlerService.createRetryAction(context, contextId, senderId, message, messageSendFailedTitle, notificationId),
                PendingIntent.FLAG_UPDATE_CURRENT);

        // The watch-only retry targets NotificationHandlerService, and its PendingIntent shares
        // the request code notificationId with the phone action.
        NotificationCompat.Action action = new NotificationCompat.Action.Builder(
                R.drawable.ic_stat_retry,
                retryText,
                pendingIntent).build();

        // Actions added to a WearableExtender are shown on the watch in place of the phone
        // actions, so each device gets its own retry target.
        NotificationCompat.WearableExtender wearableExtender = new NotificationCompat.WearableExtender()
                .setHintHideIcon(false)  //Just to be explicit
                .addAction(action)
                .setBackground(BitmapFactory.decodeResource(context.getResources(), R.drawable.content_icon_large));

        notificationBuilder.extend(wearableExtender);

        Notification notificationEx = notificationBuilder.build();
        notificationManager.notify(notificationId, notificationEx);
    }

    /**
     * Posted without the auto-login check and without a channel id or delete intent, under the
     * fixed SIGNED_OUT_ID, with a blue accent color.
     */
    public void createSignedOutNotification() {
        boolean shouldVibrate = prefs.vibrate().get();
        boolean shouldPlaySound = prefs.playSounds().get();
        String alertUri = prefs.alertUri().get();
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context);

        notificationBuilder.setSmallIcon(R.drawable.ic_stat_renrivik);
        notificationBuilder.setContentText(context.getString(R.string.oauth_token_error_message));
        notificationBuilder.setContentTitle(context.getString(R.string.signed_out));
        notificationBuilder.setWhen(System.currentTimeMillis());
        notificationBuilder.setColor(context.getResources().getColor(R.color.blue));

        // The sound logic is the same as in build: a non-empty custom URI wins, otherwise the
        // default sound is used, and with sounds off no sound is added.
        int defaults = 0;
        if (shouldPlaySound) {
            if (alertUri.length() > 0) {
                notificationBuilder.setSound(Uri.parse(alertUri));//Ringtone in which notification is played.
            } else {
                defaults |= Notification.DEFAULT_SOUND;
            }
        }

        // Like chat notifications, this one applies the vibrate preference through the defaults.
        // It has no content or delete intent, so tapping it does nothing.
        if (shouldVibrate) {
            defaults |= Notification.DEFAULT_VIBRATE;
        }

        notificationBuilder.setDefaults(defaults);
        Notification built = notificationBuilder.build();
        notificationManager.notify(SIGNED_OUT_ID, built);
    }
}
