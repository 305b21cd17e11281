/*
 * Keeps one chat, either a room or a one-to-one user depending on whether the jid is a room jid,
 * in step with the server and the local message repository. Incoming XMPP messages pass a packet
 * filter and are stored, but until an HTTP history catch-up succeeds they are queued in
 * pendingXmppMessages and replayed in order by flushPendingMessages. Sends, edits and retries are
 * cached first as UNCONFIRMED drafts, then rewritten as CONFIRMED or FAILED by the send callbacks.
 * initWithJid must run before packets arrive, and close unregisters everything and clears this
 * jid's cached messages.
 */
package com.renrivik;

import com.atlassian.android.core.logging.Sawyer;
import com.crashlytics.android.Crashlytics;
import com.renrivik.analytics.PerfAnalyticsMonitor;
import com.renrivik.api.HttpApi;
import com.renrivik.client.MessageClient;
import com.renrivik.events.CurrentJidChangedEvent;
import com.renrivik.events.Event;
import com.renrivik.events.FileAddedEvent;
import com.renrivik.events.FullyConnectedEvent;
import com.renrivik.events.LinkAddedEvent;
import com.renrivik.events.RoomTopicChangedEvent;
import com.renrivik.events.SyncLeaveEvent;
import com.renrivik.events.XMPPConnectionLostEvent;
import com.renrivik.exception.MessageTimeoutException;
import com.renrivik.extensions.HistoryRequest;
import com.renrivik.http.model.ResponseCollection;
import com.renrivik.model.ChatHost;
import com.renrivik.model.RenriVikMessage;
import com.renrivik.model.RenriVikMessageStatus;
import com.renrivik.model.RenriVikMessageType;
import com.renrivik.model.MessageChatHostIdPair;
import com.renrivik.model.MessageDataMapper;
import com.renrivik.model.Room;
import com.renrivik.repositories.MessageRepository;
import com.renrivik.repositories.RoomRepository;
import com.renrivik.repositories.UserRepository;
import com.renrivik.services.readstate.ReadStateManager;
import com.renrivik.util.CrashlyticsErrorLogger;
import com.renrivik.util.JIDUtils;
import com.renrivik.util.LogErrorAction;
import com.renrivik.util.SimpleSubscriber;
import com.renrivik.util.time.EpochTimeUtility;
import com.renrivik.view.message.RetryMessageListener;
import com.renrivik.xmpp.RenriVikXmppService;
import com.renrivik.xmpp.filter.ClearTopicFilter;
import com.renrivik.xmpp.filter.EmptyMessageFilter;
import com.renrivik.xmpp.filter.RenriVikExtensionFilter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeoutException;

import org.apache.commons.lang3.StringUtils;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.filter.AndFilter;
import org.jivesoftware.smack.filter.FromContainsFilter;
import org.jivesoftware.smack.filter.NotFilter;
import org.jivesoftware.smack.filter.OrFilter;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;

import rx.Observable;
import rx.Scheduler;
import rx.Subscriber;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.functions.Func2;
import rx.subscriptions.CompositeSubscription;

/**
 * onRetryMessage and onDeleteMessage implement RetryMessageListener; the rest is driven by event
 * bus callbacks and the packet listener.
 */
public class ChatListener implements RetryMessageListener {

    private static final String TAG = "ChatListener";

    /**
     * Page size passed to the HTTP latestMessages call during catch-up; being public static, a
     * change applies to every listener.
     */
    public static Integer HISTORY_REQUEST_COUNT = 50;
    /**
     * Value used as maxStanzas for each older-history request built in fetchOlderHistory.
     */
    public static int PREVIOUS_HISTORY_REQUEST_COUNT = 50;

    /**
     * deleteMessage sends an edit whose body is this constant; the class has no separate delete
     * request.
     */
    private static final String DELETE_MESSAGE_BODY = "";

    private final UserRepository userRepository;
    private final RoomRepository roomRepository;
    private final MessageRepository messageRepository;
    private final RenriVikApplication app;
    private final PerfAnalyticsMonitor perfMonitor;
    private final RenriVikXmppService api;
    private final HttpApi httpApi;

    private final MessageClient messageClient;

    /**
     * Catch-up, send and cache work subscribes on ioScheduler and delivers results on
     * mainThreadScheduler.
     */
    private Scheduler ioScheduler;
    private Scheduler mainThreadScheduler;
    private final ReadStateManager readStateManager;

    /**
     * Guards initializeChat so event bus registration and the packet listener are added only once.
     */
    private boolean initialized;
    /**
     * Set by close; isDereferenced treats a closed listener as gone.
     */
    private boolean closed;
    //Jid of the room or user this chat is with.
    private String jid;

    //Actions for background refresh catch up
    private Action1<? super List<RenriVikMessage>> backgroundCatchupOnNext = new Action1<List<RenriVikMessage>>() {
        @Override
        public void call(List<RenriVikMessage> messages) {
            // This action runs both as doOnNext in catchUp and as the subscriber's onNext in
            // catchUpHistoryAsNeeded, so on that path it sets the flag twice.
            isHistoryCaughtUp = true;
        }
    };

    /**
     * Logs through LogErrorAction, then resets the flag so a later CurrentJidChangedEvent or
     * queued message can start another catch-up.
     */
    private Action1<Throwable> backgroundCatchUpOnError = new LogErrorAction(TAG, "Error catching up history for %s in the background", getJid()) {

        @Override
        public void call(Throwable throwable) {
            super.call(throwable);
            //Set caught up to false so we catch-up on next view
            if (!httpApi.logoutIfTokenInvalid(throwable, false)) {
                // Skipped when logoutIfTokenInvalid reports it handled the error; otherwise this
                // undoes the true set at the start of processHistoryResult.
                isHistoryCaughtUp = false;
            }
        }
    };

    /**
     * Success callback for send and sendEdit: stores the sent message again with CONFIRMED status,
     * marks it read, and posts LinkAddedEvent when it contains a link.
     */
    Action1<MessageChatHostIdPair> messageConfirmOnNext = new Action1<MessageChatHostIdPair>() {
        @Override
        public void call(MessageChatHostIdPair sentMessage) {
            Sawyer.d(TAG, "Successfully sent the message!");
            RenriVikMessage confirmed = RenriVikMessage.newBuilder(sentMessage.renriVikMessage)
                    .status(RenriVikMessageStatus.CONFIRMED)
                    .build();

            addMessageToCache(confirmed);

            // Failures inside markEchoAsRead are caught there, so the link event below still
            // posts.
            markEchoAsRead(confirmed);

            if (sentMessage.renriVikMessage.containsLink()) {
                new LinkAddedEvent(jid).post();
            }
        }
    };

    /**
     * Only a MessageTimeoutException carries the failed message, so only then is the cache updated
     * with FAILED status; any other error is just logged.
     */
    Action1<Throwable> messageConfirmError = new Action1<Throwable>() {
        @Override
        public void call(Throwable throwable) {
            Sawyer.e(TAG, throwable, "Message send confirmation timed out...");

            if (throwable instanceof MessageTimeoutException) {
                RenriVikMessage failed = RenriVikMessage.newBuilder(((MessageTimeoutException) throwable).getFailedMessage())
                        .status(RenriVikMessageStatus.FAILED)
                        .build();

                addMessageToCache(failed);
            }
        }
    };

    /**
     * Not final because close nulls it after removing it from the app.
     */
    private ChatPacketListener chatPacketListener = new ChatPacketListener();

    /**
     * While true, fetchOlderHistory returns an empty observable instead of starting a second
     * request.
     */
    protected boolean isAncientHistoryLoading = false;
    /**
     * Microsecond bound of the last older-history request; doHandleXmppMessage ignores messages
     * older than it. It starts at 0, so nothing is dropped before the first fetch; after
     * fetchOlderHistory(5_000_000) a message stamped 4_999_999 is ignored.
     */
    private long ancientHistoryLoadingDelimiter;
    /**
     * False at start and after connection loss; while false, incoming XMPP messages are queued
     * rather than stored.
     */
    protected boolean isHistoryCaughtUp = false;
    /**
     * Holds only catch-up subscriptions so close can cancel them; send and cache subscriptions are
     * not added here.
     */
    CompositeSubscription subscriptions = new CompositeSubscription();

    public ChatListener(UserRepository userRepository,
                        RoomRepository roomRepository,
                        MessageRepository messageRepository,
                        RenriVikApplication app,
                        PerfAnalyticsMonitor perfMonitor,
                        RenriVikXmppService api,
                        HttpApi httpApi,
                        MessageClient messageClient,
                        ReadStateManager readStateManager,
                        Scheduler ioScheduler,
                        Scheduler mainThreadScheduler) {
        this.userRepository = userRepository;
        this.roomRepository = roomRepository;
        this.messageRepository = messageRepository;
        this.app = app;
        this.perfMonitor = perfMonitor;
        this.api = api;
        this.httpApi = httpApi;
        this.messageClient = messageClient;
        this.ioScheduler = ioScheduler;
        this.mainThreadScheduler = mainThreadScheduler;
        this.readStateManager = readStateManager;
        // Created here, after field initializers have run.
        pendingXmppMessages = new ArrayList<>();
    }

    /**
     * Unregisters from the event bus and packet delivery before clearing the cache, so no new
     * message is stored after the clear.
     */
    public void close() {
        Event.eventBus.unregister(this);
        app.removePacketListener(chatPacketListener);

        // BaseChatPacketListener.processPacket can also call close when this listener has been
        // replaced.
        chatPacketListener = null;

        if (messageRepository != null) {
            // Blocks the calling thread until the repository has cleared this jid's messages.
            messageRepository.clear(this.jid).toBlocking().first();
        }

        closed = true;

        subscriptions.unsubscribe();
    }

    /**
     * True once closed or once the app no longer maps this jid to this exact instance, for example
     * after another listener replaces it.
     */
    private boolean isDereferenced() {
        return isClosed() ||
                !this.equals(app.getChatListener(jid));
    }

    public boolean isClosed() {
        return closed;
    }

    /**
     * After a full reconnect a room must be joined again; one-to-one chats need no join.
     */
    public void onEvent(FullyConnectedEvent event) {
        if (JIDUtils.isRoomJid(jid)) {
            api.joinRoom(jid);
        }
    }

    /**
     * Messages may have been missed while disconnected, so the next incoming message or view
     * triggers a fresh catch-up.
     */
    public void onEvent(XMPPConnectionLostEvent event) {
        isHistoryCaughtUp = false;
    }

    /**
     * Only a SyncLeaveEvent naming this jid closes the chat; events for other jids are ignored.
     */
    public void onEventMainThread(SyncLeaveEvent event) {
        if (jid.equals(event.getJid())) {
            app.closeChat(jid, false);
        }
    }

    /**
     * Calling again with another jid changes jid, but initializeChat returns early, so the packet
     * filter still matches the first jid.
     */
    public void initWithJid(String jidFromClient) {
        Sawyer.d(TAG, "Initializing with jid: %s", jidFromClient);
        this.jid = jidFromClient;
        initializeChat();
    }

    /**
     * Rooms are looked up by bare jid and users by full jid; the host's id picks the HTTP history
     * endpoint in catchUpHistory.
     */
    private Observable<? extends ChatHost> getHost() {
        if (JIDUtils.isRoomJid(jid)) {
            return roomRepository.get(JIDUtils.bare(jid));
        } else {
            return userRepository.getUserInfo(jid);
        }
    }

    private void initializeChat() {
        if (initialized)
            return;

        // Sticky registration also delivers the latest sticky events at once, such as a pending
        // FullyConnectedEvent or CurrentJidChangedEvent.
        Event.eventBus.registerSticky(this);

        Sawyer.d(TAG, "Initializing ChatListener for: %s", jid);
        initialized = true;

        Sawyer.d(TAG, "Adding packet listener for: %s", jid);
        // The filter is built now and captures the current jid string.
        app.addPacketListener(chatPacketListener, chatPacketListener.createChatPacketFilter());
    }

    //called on xmpp packet thread
    protected synchronized void doHandleXmppMessage(final Message message) {
        // Synchronized with processHistoryResult and flushPendingMessages so queuing and replay
        // never interleave; mapping comes first because the delimiter check needs the timestamp.
        final RenriVikMessage renriVikMessage = new MessageDataMapper(userRepository).from(message).build();

        if (renriVikMessage.microsEpoch < ancientHistoryLoadingDelimiter)
            return;

        //if we are loading history, the messages are persisted in-order at the end
        if (!isHistoryCaughtUp) {
            // The raw packet is queued, so replay repeats the mapping and every check below.
            pendingXmppMessages.add(message);

            // Only the first queued message starts a catch-up, so a burst of messages produces one
            // request, not one per message.
            if (pendingXmppMessages.size() == 1) {
                catchUpHistoryAsNeeded();
            }

            return;
        }

        Sawyer.d(TAG, "Handling XMPP Message: %s - %s", message.getMessageID(), message.getBody());

        if (isMessageNotAnError(message) && doesMessageContainNecessaryFields(message)) {
            // Blocks on the write; an empty result counts as false, and processMessage runs only
            // when the add reports success.
            Boolean success = messageRepository.addItem(renriVikMessage).toBlocking().lastOrDefault(false);
            if (success) {
                processMessage(renriVikMessage);
            }
        } else if (message.getType() == Message.Type.error) {
            Sawyer.e(TAG, "Received RenriVik Error Message: %s", message.toXML());
        } else {
            Sawyer.e(TAG, "Received RenriVik message that is missing fields: %s", message.toXML());
        }
    }

    private boolean isMessageNotAnError(Message message) {
        return message.getType() != Message.Type.error;
    }

    /**
     * Groupchat messages pass without body or id; every other type needs both.
     */
    private boolean doesMessageContainNecessaryFields(Message message) {
        return message.getType() == Message.Type.groupchat || (message.getBody() != null && message.getMessageID() != null);
    }

    private void processMessage(final RenriVikMessage msg) {
        // Guest access messages carry the new guest URL in their body, which is written onto the
        // room.
        if (msg.messageType == RenriVikMessageType.GUEST_ACCESS_DISABLED || msg.messageType == RenriVikMessageType.GUEST_ACCESS_ENABLED) {
            roomRepository.get(jid)
                    .flatMap(new Func1<Room, Observable<Boolean>>() {
                        @Override
                        public Observable<Boolean> call(Room room) {
                            final Room updatedRoom = Room.newBuilder(room)
                                    .guestUrl(msg.messageBody)
                                    .build();
                            return roomRepository.put(updatedRoom);
                        }
                    })
                    .subscribe(new SimpleSubscriber<Boolean>() {
                        @Override
                        public void onNext(Boolean aBoolean) {
                            //nothing
                        }
                    });
        }

        //Change the room's topic
        if (msg.messageType == RenriVikMessageType.ROOM_TOPIC_CHANGE && !StringUtils.isEmpty(msg.displayName)) {
            // Topic changes apply only with a non-empty displayName; the event is posted before
            // the room is saved, and errors go to CrashlyticsErrorLogger.
            roomRepository.get(jid)
                    .flatMap(new Func1<Room, Observable<Boolean>>() {
                        @Override
                        public Observable<Boolean> call(Room room) {
                            Room updatedRoom = Room.newBuilder(room).topic(msg.messageBody).build();

                            new RoomTopicChangedEvent(updatedRoom, updatedRoom.topic).post();

                            return roomRepository.put(updatedRoom);
                        }
                    })
                    .onErrorResumeNext(new CrashlyticsErrorLogger<Boolean>(true))
                    .subscribe();
        }

        // FILE takes precedence, so a file message never posts LinkAddedEvent even if it contains
        // a link.
        if (msg.messageType == RenriVikMessageType.FILE) {
            new FileAddedEvent(jid).post();
        } else if (msg.containsLink()) {
            new LinkAddedEvent(jid).post();
        }
    }

    public String getJid() {
        return jid;
    }

    public boolean isHistoryCaughtUp() {
        return this.isHistoryCaughtUp;
    }

    /**
     * Tracked in subscriptions so close cancels an in-flight catch-up.
     */
    private void catchUpHistoryAsNeeded() {
        subscriptions.add(catchUp()
             .subscribeOn(ioScheduler)
             .observeOn(mainThreadScheduler)
             .subscribe(backgroundCatchupOnNext, backgroundCatchUpOnError));
    }

    /**
     * Returns empty when already caught up, so no request is made. The success and error actions
     * are attached as hooks, so any caller's subscription updates isHistoryCaughtUp and replays
     * queued messages.
     */
    public Observable<List<RenriVikMessage>> catchUp() {
        if (isHistoryCaughtUp) {
            return Observable.empty();
        }

        Sawyer.d(TAG, "ChatListener loading history for %s", jid);
        return catchUpHistory()
               .map(new Func1<List<RenriVikMessage>, List<RenriVikMessage>>() {
                   @Override
                   public List<RenriVikMessage> call(List<RenriVikMessage> renriVikMessages) {
                       processHistoryResult(renriVikMessages);
                       return renriVikMessages;
                   }
               })
               .doOnNext(backgroundCatchupOnNext)
               .doOnError(backgroundCatchUpOnError);
    }

    /**
     * Combines the host with the cached latest mid and asks the server for up to
     * HISTORY_REQUEST_COUNT latest messages, passing the mid as the last argument. The identity
     * flatMap unwraps the inner request, and messages the mapper cannot convert are dropped.
     */
    private Observable<List<RenriVikMessage>> catchUpHistory() {
        final MessageDataMapper mapper = new MessageDataMapper(userRepository);

        return Observable.combineLatest(getHost(), messageRepository.latestMid(jid), new Func2<ChatHost, String, Observable<ResponseCollection<com.renrivik.http.model.Message>>>() {
            @Override
            public Observable<ResponseCollection<com.renrivik.http.model.Message>> call(ChatHost host, String mid) {
                // Room hosts use the rooms endpoint, every other host the users endpoint, both
                // keyed by host.id.
                if (host instanceof Room) {
                    return httpApi.rooms().latestMessages(host.id, HISTORY_REQUEST_COUNT, null, mid);
                } else {
                    return httpApi.users().latestMessages(host.id, HISTORY_REQUEST_COUNT, null, mid);
                }
            }
        }).flatMap(new Func1<Observable<ResponseCollection<com.renrivik.http.model.Message>>, Observable<ResponseCollection<com.renrivik.http.model.Message>>>() {
            @Override
            public Observable<ResponseCollection<com.renrivik.http.model.Message>> call(Observable<ResponseCollection<com.renrivik.http.model.Message>> responseCollectionObservable) {
                return responseCollectionObservable;
            }
        }).map(new Func1<ResponseCollection<com.renrivik.http.model.Message>, List<RenriVikMessage>>() {
            @Override
            public List<RenriVikMessage> call(ResponseCollection<com.renrivik.http.model.Message> messageResponseCollection) {
                List<RenriVikMessage> transform = new ArrayList<>(messageResponseCollection.items.size());

                //Transform the HTTP messages into RenriVikMessages and drop those that can't be mapped
                for (com.renrivik.http.model.Message message : messageResponseCollection.items) {
                    RenriVikMessage.Builder builder = mapper.from(message);
                    if (builder != null) {
                        builder.contextJid(jid);
                        transform.add(builder.build());
                    }
                }

                return transform;
            }
        });
    }

    /**
     * Chooses between appending and replacing by comparing the first returned id with the cached
     * latest mid. With cache latest m7: [m7] means nothing new; [m7, m8, m9] is appended; [m20,
     * m21] shows a gap, so the cache is cleared and refilled. Every path ends by replaying queued
     * messages.
     */
    protected synchronized void processHistoryResult(List<RenriVikMessage> messages) {
        Sawyer.d(TAG, "Processing history results for %s: %s", jid, messages);
        // Set before replay so flushed messages reach the store path instead of being queued
        // again.
        isHistoryCaughtUp = true;

        // Reported even when the server returns no messages.
        perfMonitor.historyLoaded(jid);

        if (messages == null || messages.size() == 0) {
            flushPendingMessages();
            return;
        }

        // Falls back to the empty string when the repository emits no latest mid.
        String currentLatestMid = messageRepository.latestMid(jid).toBlocking().firstOrDefault("");

        if (messages.size() == 1 && messages.get(0).messageId.equals(currentLatestMid)) {
            Sawyer.d(TAG, "No new messages to catch up.");
            flushPendingMessages();
            return;
        }

        if (StringUtils.equals(currentLatestMid, messages.get(0).messageId)) {
            Sawyer.d(TAG, "%s is only catching up on messages: %s", jid, messages);
            messageRepository.addItems(messages).toBlocking().last();
        } else {
            Sawyer.d(TAG, "%s message cache is too old. Clearing and using latest messages.", jid);
            messageRepository.clear(jid).toBlocking().first();
            messageRepository.addItems(messages).toBlocking().last();
        }

        flushPendingMessages();
    }

    //XMPP messages held back until history has been caught up
    public ArrayList<Message> pendingXmppMessages;

    /**
     * Copies and clears first because replay re-enters doHandleXmppMessage, which may add to the
     * same list; the lock is reentrant, so this call nests safely.
     */
    private synchronized void flushPendingMessages() {
        ArrayList<Message> copy = new ArrayList<>(pendingXmppMessages);

        pendingXmppMessages.clear();

        for (Message message : copy) {
            doHandleXmppMessage(message);
        }
    }

    /**
     * Runs inside fetchOlderHistory's subscription; clears the loading flag first, and a null
     * result leaves the store untouched and skips the flush.
     */
    protected void processAncientHistoryResult(List<RenriVikMessage> messages) {
        Sawyer.d(TAG, "Processing ancient history results for %s: %s", jid, messages);

        isAncientHistoryLoading = false;

        if (messages == null)
            return;

        // Blocks so older messages are stored before queued live messages are replayed.
        messageRepository.addItems(messages).toBlocking().last();

        //we've blocked, now we can continue updating in-order
        flushPendingMessages();
    }

    /**
     * Takes a microsecond bound and emits the number of messages returned. For
     * 1_700_000_000_123_456 micros the request uses 1_700_000_000_123 millis, clamped to at least
     * 0. The work runs on the subscribing thread and blocks in getHistory.
     */
    public Observable<Integer> fetchOlderHistory(final long beforeMicrosEpoch) {
        if (isAncientHistoryLoading)
            return Observable.empty();

        final long beforeMillisEpoch = beforeMicrosEpoch / 1000;

        if (!app.isNetworkAvailable()) {
            return Observable.error(new TimeoutException("Network is not available"));
        }

        Sawyer.d(TAG, "Requesting history for %s before %s", jid, new Date(beforeMillisEpoch));

        return Observable.create(new Observable.OnSubscribe<List<RenriVikMessage>>() {
            @Override
            public void call(Subscriber<? super List<RenriVikMessage>> subscriber) {
                HistoryRequest request = HistoryRequest.newBuilder()
                        .to(jid)
                        .maxStanzas(PREVIOUS_HISTORY_REQUEST_COUNT)
                        .before(Math.max(beforeMillisEpoch, 0))
                        .build();

                //This will block until the sync is complete
                isAncientHistoryLoading = true;
                // Kept in micros because doHandleXmppMessage compares it with microsEpoch.
                ancientHistoryLoadingDelimiter = beforeMicrosEpoch;
                List<RenriVikMessage> result = api.getHistory(request);
                processAncientHistoryResult(result);

                subscriber.onNext(result);
                subscriber.onCompleted();
            }
        }).doOnError(new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // Resets the flag on failure so a later fetch is not blocked forever.
                isAncientHistoryLoading = false;
            }
        }).map(new Func1<List<RenriVikMessage>, Integer>() {
            @Override
            public Integer call(List<RenriVikMessage> renriVikMessages) {
                return renriVikMessages.size();
            }
        });
    }

    /**
     * Builds an UNCONFIRMED draft from the current user and the current time, caches it so it
     * appears before the server confirms, then sends it.
     */
    public void onSendMessage(String message) {

        final RenriVikMessage draft = RenriVikMessage.newBuilder()
                .fromJid(app.getCurrentUserJid())
                .rawBody(message)
                .microsEpoch(EpochTimeUtility.getSystemTimeInMicrosEpoch())
                .contextJid(jid)
                .displayName(app.getCurrentSession().user.name)
                .status(RenriVikMessageStatus.UNCONFIRMED)
                .build();

        addMessageToCache(draft);

        subscribeToSendMessage(messageClient.send(draft));
    }

    /**
     * Not added to subscriptions, so close does not cancel a send already in progress.
     */
    private void subscribeToSendMessage(Observable<MessageChatHostIdPair> observable) {
        observable
           .subscribeOn(ioScheduler)
           .observeOn(mainThreadScheduler)
           .subscribe(messageConfirmOnNext, messageConfirmError);
    }

    /**
     * Fire-and-forget write used for drafts as well as confirmed and failed versions; failures are
     * only logged.
     */
    private void addMessageToCache(RenriVikMessage message) {
        messageRepository.addItem(message)
           .subscribeOn(ioScheduler)
           .observeOn(mainThreadScheduler)
           .subscribe(new Action1<Boolean>() {
               @Override
               public void call(Boolean aBoolean) {
                   Sawyer.d(TAG, "Successfully added the draft to the cache: %s", aBoolean);
               }
           }, new Action1<Throwable>() {
               @Override
               public void call(Throwable throwable) {
                   Sawyer.wtf(TAG, throwable, "Failed to add the draft to the cache");
               }
           });
    }

    /**
     * NumberFormatException or NullPointerException from markAsRead are logged to Sawyer and
     * Crashlytics with the message id and timestamp instead of escaping the confirm callback.
     */
    private void markEchoAsRead(RenriVikMessage confirmedMessage) {
        try {
            readStateManager.markAsRead(confirmedMessage.getContextJid(), confirmedMessage.messageId, confirmedMessage.microsEpoch);
        } catch (NumberFormatException | NullPointerException e) {
            String messageId = confirmedMessage.messageId;
            Long microsEpoch = confirmedMessage.microsEpoch;
            String message = "Echoed message data - [(mid: " + messageId + "), (ts: " + microsEpoch + ")]";
            Sawyer.e(TAG, e, message);
            Crashlytics.log(message);
            Crashlytics.logException(e);
        }
    }

    public void editMessage(RenriVikMessage message, String newText) {
        // Edits replace the newest version: original m1 already edited to m2 gives replacesMid m2;
        // an unedited message gives m1.
        String replacedMid = message.latestEditMid == null ? message.messageId : message.latestEditMid;
        final RenriVikMessage draft = RenriVikMessage.newBuilder()
           .fromJid(message.getFromJid())
           .rawBody(newText)
           .microsEpoch(EpochTimeUtility.getSystemTimeInMicrosEpoch())
           .contextJid(message.contextJid)
           .displayName(message.displayName)
           .status(RenriVikMessageStatus.UNCONFIRMED)
           .replacesMid(replacedMid)
           .build();

        addMessageToCache(draft);

        subscribeToSendMessage(messageClient.sendEdit(draft, message));
    }

    public void deleteMessage(RenriVikMessage message) {
        // A delete is an edit of the newest version carrying DELETE_MESSAGE_BODY, so it follows
        // the same draft and confirm path.
        editMessage(message, DELETE_MESSAGE_BODY);
    }

    public void onEvent(CurrentJidChangedEvent e) {
        // The null check covers events delivered before a jid is set; catchUp itself does nothing
        // when already caught up.
        if (jid != null && jid.equals(e.getJid())) {
            catchUpHistoryAsNeeded();
        }
    }

    @Override
    public void onRetryMessage(RenriVikMessage message) {
        // Keeps every field of the failed message but resets status and timestamp, then caches and
        // sends it like a new one.
        RenriVikMessage newDraft = RenriVikMessage.newBuilder(message)
                              .status(RenriVikMessageStatus.UNCONFIRMED)
                              .microsEpoch(EpochTimeUtility.getSystemTimeInMicrosEpoch())
                              .build();

        addMessageToCache(newDraft);

        subscribeToSendMessage(messageClient.send(newDraft));
    }

    @Override
    public void onDeleteMessage(RenriVikMessage message) {
        // Only messages whose context jid is this chat are removed.
        if (jid.equals(message.getContextJid())) {
            messageRepository.remove(message);
        }
    }

    private class ChatPacketListener extends BaseChatPacketListener {
        @Override
        public void doProcessPacket(Packet packet) {
            // Exact class match, so a Message subclass is logged as unknown rather than handled.
            if (packet.getClass() == Message.class) {
                doHandleXmppMessage((Message) packet);
            } else {
                Sawyer.w(TAG, "Got packet of unknown type: %s", packet.toString());
            }
        }

        /**
         * Accepts packets whose sender contains jid. It excludes presence, and empty messages
         * unless they carry a RenriVik extension or clear the topic. Message packets that have a
         * packet id are rejected.
         */
        PacketFilter createChatPacketFilter() {
            // FromContainsFilter matches on a substring of the sender, so a room jid also accepts
            // senders whose full jid contains it, such as the room jid followed by a nickname.
            return new AndFilter(
                    new FromContainsFilter(jid),
                    new NotFilter(new PacketTypeFilter(Presence.class)),
                    new OrFilter(
                            new NotFilter(new EmptyMessageFilter()),
                            new OrFilter(
                                    new RenriVikExtensionFilter(),
                                    new ClearTopicFilter()
                            )
                    ),
                    new NotFilter(new AndFilter(
                            new PacketTypeFilter(Message.class),
                            new PacketFilter() {
                                @Override
                                public boolean accept(Packet packet) {
                                    return packet.getPacketID() != null;
                                }
                            }))
            );
        }
    }

    private abstract class BaseChatPacketListener implements PacketListener {

        @Override
        public void processPacket(Packet packet) {
            // Checked on every packet; a replaced or closed listener removes itself and closes the
            // outer listener instead of handling the packet.
            if (isDereferenced()) {
                Sawyer.w(TAG, "%s is no longer referenced... closing", ChatListener.this.toString());
                app.removePacketListener(this);
                close();
            } else {
                doProcessPacket(packet);
            }
        }

        public abstract void doProcessPacket(Packet packet);
    }
}
