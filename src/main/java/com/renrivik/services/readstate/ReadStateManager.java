/*
 * Keeps an in-memory map from room id to the last message read there and connects connection
 * events, a fetch component and an update component. Read, leave and join calls queue operations
 * on the UpdateManager. Establishing a connection triggers a fetch. Fetch results replace the map
 * and prune stale queued operations. When the results carry counts, they also rebuild the
 * UnreadTracker's counts and mention flags. Auto-join resolution runs only once both the auto-join
 * event and a successful fetch have occurred since the last connection loss. Nearly every entry
 * point does nothing while disabled, and markAsRead, leftRoom and fetchReadState throw
 * NotOnMainThreadException off the main looper.
 */
package com.renrivik.services.readstate;

import android.os.Looper;

import com.atlassian.android.core.logging.Sawyer;
import com.renrivik.events.AutoJoinListPopulatedEvent;
import com.renrivik.events.DisconnectedEvent;
import com.renrivik.events.Event;
import com.renrivik.events.FullyConnectedEvent;
import com.renrivik.events.XMPPConnectionEstablishedEvent;
import com.renrivik.events.XMPPConnectionLostEvent;
import com.renrivik.exception.NotOnMainThreadException;
import com.renrivik.http.model.readstate.ReadStateItems;
import com.renrivik.http.model.readstate.ReadStateItems.ReadStateItem;
import com.renrivik.model.unreadtracking.MessageValue;
import com.renrivik.services.UnreadTracker;
import com.renrivik.util.JIDUtils;
import com.renrivik.util.time.EpochTimeUtility;

import de.greenrobot.event.EventBus;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Class responsible for maintaining the read state from the server
 */
public class ReadStateManager implements FetchManager.Listener, UpdateManager.Listener {

    private static final String TAG = "ReadStateManager";
    /**
     * Microseconds per millisecond. A chat joined at 5_000_000 micros is marked read at 4_999_000.
     */
    private static final int MICROS_IN_ONE_MS = 1000;
    private final UnreadTracker unreadTracker;
    private final FetchManager fetchManager;
    private final UpdateManager updateManager;

    /**
     * Readstate based on server responses saved via {@link FetchManager.Listener#onUpdatedReadState}
     * (and also updated here via conversation read updates).
     */
    private Map<String, MessageValue> readState;

    /**
     * Whether read state tracking is active; most operations do nothing while this is false.
     */
    private boolean enabled;

    /**
     * True after {@link FetchManager#fetchReadState()} or {@link
     * FetchManager#fetchReadStateWithCounts()} responds positively, false otherwise. Reset to false
     * after the connection is lost.
     */
    boolean fetchReadStateCompletedSuccessfully;

    /**
     * Indicates whether auto-join has completed successfully. To automagically resolve auto-join
     * inconsistencies after connection established.
     */
    boolean autoJoinComplete;

    /**
     * Taken from Event.eventBus at construction. If it is null, registration is skipped and no
     * connection events arrive.
     */
    EventBus bus;

    public ReadStateManager(
            UnreadTracker unreadTracker,
            FetchManager fetchManager,
            UpdateManager updateManager) {

        this.unreadTracker = unreadTracker;
        this.fetchManager = fetchManager;
        this.updateManager = updateManager;
        this.bus = Event.eventBus;

        // Runs from the constructor, so both managers have this object as their listener before
        // any fetch or update can call back.
        init();
    }

    void init() {
        Sawyer.d(TAG, "Initializing...");
        smartBusRegister();

        readState = new HashMap<>();
        updateManager.setListener(this);
        fetchManager.setListener(this);
        resetAutoJoinFetchReadStateFlags();

        enabled = true;
    }

    private void resetAutoJoinFetchReadStateFlags() {
        fetchReadStateCompletedSuccessfully = false;
        autoJoinComplete = false;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Clears the map and both managers and re-registers on the bus. It leaves enabled and the two
     * session flags as they are.
     */
    void reset() {
        Sawyer.d(TAG, "Resetting readstate memory...");
        readState = new HashMap<>();
        fetchManager.reset();
        updateManager.reset();
        smartBusRegister();
    }

    private void smartBusRegister() {
        // The isRegistered check lets init() and reset() both call this without registering the
        // same subscriber twice.
        if (bus != null && !bus.isRegistered(this)) {
            bus.register(this);
        }
    }

    /**
     * Once fully connected, updates are no longer ignored for the session.
     */
    public void onEventMainThread(FullyConnectedEvent event) {
        if (isEnabled()) {
            Sawyer.d(TAG, "UNREAD_TRACKING - resetting session flags");
            // Clears the flag that an unrecoverable update failure sets, so UpdateManager can send
            // again.
            updateManager.setIgnoreForThisSession(false);
        }
    }

    public void onEventMainThread(XMPPConnectionLostEvent event) {
        if (isEnabled()) {
            Sawyer.d(TAG, "UNREAD_TRACKING - connection lost... indicating we're no longer in sync");
            // Holds sends until the next onReadStateSynchronized and marks counts as stale. It
            // also clears both flags so auto-join resolution waits for a fresh fetch and
            // auto-join.
            updateManager.setInSync(false);
            unreadTracker.setSynchronizedCounts(false);
            resetAutoJoinFetchReadStateFlags();
        }
    }

    /**
     * Refreshes the read state when the XMPP connection is established.
     */
    public void onEventMainThread(XMPPConnectionEstablishedEvent event) {
        if (isEnabled()) {
            Sawyer.d(TAG, "Xmpp Connection Established (auth)...");
            fetchReadState();
        }
    }

    /**
     * Marks auto-join as complete and tries to resolve it against the read state.
     */
    public void onEventMainThread(AutoJoinListPopulatedEvent event) {
        if (isEnabled()) {
            Sawyer.d(TAG, "AutoJoin populated.");
            autoJoinComplete = true;
            attemptReadStateAutoJoinResolution();
        }
    }

    private void attemptReadStateAutoJoinResolution() {
        // Both flags must be true. Whichever of the auto-join event or a counted fetch arrives
        // second triggers the resolution.
        if (autoJoinComplete && fetchReadStateCompletedSuccessfully) {
            Sawyer.d(TAG, "Attempt read state & auto-join resolution");
            fetchManager.resolveAutoJoinInconsistencies(readState);
        } else {
            Sawyer.d(TAG, "Attempted to resolve read state & auto-join " +
                    "but both calls have not completed successfully");
        }
    }

    public void onEventMainThread(DisconnectedEvent event) {
        Sawyer.d(TAG, "Disconnection detected. Now out of sync with server.");
        // Not gated on enabled. Only disconnect types that do not reconnect wipe the in-memory
        // state.
        if (!event.getType().usesReconnect()) {
            reset();
        }
    }

    public void markAsRead(String jid, String messageId, long timeMicros) {
        if (isEnabled()) {
            checkThreading();

            // Skip if we know user already sees this
            MessageValue cur = readState.get(jid);
            // Only the message id is compared; the timestamp is ignored. The lookup uses jid as
            // passed, while the queued operation uses its bare form.
            if (cur != null && cur.mid.equals(messageId)) {
                Sawyer.d(TAG, "Attempted to add an already seen mid... ignoring");
            } else {
                updateManager.addReadOperation(JIDUtils.bare(jid), messageId, timeMicros);
            }
        }
    }

    /**
     * Marks the room as read with an empty message id.
     */
    public void markEmptyRoom(String jid) {
        if (isEnabled()) {
            // Queues an empty message id with time 0.
            markAsRead(jid, "", 0);
        }
    }

    /**
     * Queues removal of the room's read state if it is being tracked.
     */
    public void leftRoom(String jid) {
        if (isEnabled()) {
            String bareJid = JIDUtils.bare(jid);
            // Rooms absent from the map are ignored, and the thread check runs only for tracked
            // rooms.
            if (readState.containsKey(bareJid)) {
                checkThreading();
                Sawyer.d(TAG, "Left room");
                updateManager.addRemoveOperation(bareJid);
            }
        }
    }

    /**
     * Marks a newly joined chat as read up to just before the join time.
     */
    public void startTrackingNewlyJoinedChat(String jid, long joinTime) {
        if (isEnabled()) {
            // Subtracting one millisecond places the read marker just before the join, e.g.
            // 10_000_000 becomes 9_999_000.
            markAsRead(jid, "", joinTime - MICROS_IN_ONE_MS);
        }
    }

    private void checkThreading() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new NotOnMainThreadException(TAG);
        }
    }

    /**
     * {@link FetchManager#fetchReadState()} will only be called if we have queued updates;
     * otherwise the read state is fetched with counts.
     */
    public void fetchReadState() {
        if (isEnabled()) {
            checkThreading();
            Sawyer.d(TAG, "Fetching read state");

            // Drops any pending retry timer, batching window and in-flight update, and restarts
            // the retry delay sequence before fetching.
            updateManager.cancelAll();

            // With queued operations, the plain fetch comes back uncounted and onUpdatedReadState
            // calls onReadStateSynchronized(false). The next update then requests read state back,
            // and its response returns here counted. With an empty queue, counts are fetched
            // directly.
            if (updateManager.hasQueuedOperations()) {
                fetchManager.fetchReadState();
            } else {
                // Recording is stopped and cleared in resetUnreadCountRecording after either a
                // counted success or a failure.
                unreadTracker.startRecordingMentions(); // prior to fetching with counts
                fetchManager.fetchReadStateWithCounts();
            }
        }
    }

    @Override public void onUpdatedReadState(ReadStateItems items, boolean countsSynchronized) {
        // A response with a null item list is ignored entirely, and the success flag is left
        // unchanged.
        if (isEnabled() && items.getItems() != null) {
            Sawyer.d(TAG, "Read state updated");
            fetchReadStateCompletedSuccessfully = true;

            populateReadState(items);
            // The map is replaced before stale queued operations are pruned against the same
            // items.
            updateManager.removeStaleReadStateItems(items);

            if (countsSynchronized) {
                updateUnreadCounts(items.getItems());
                resetUnreadCountRecording();
                updateManager.onReadStateSynchronized(true);
                // Sequence: rebuild counts, drop recorded mentions, let updates flow again, mark
                // counts synchronized, then try auto-join resolution.
                readStateFetchCompleted();
                attemptReadStateAutoJoinResolution();
            } else if (updateManager.hasQueuedOperations()) {
                updateManager.onReadStateSynchronized(false);
            } else {
                // An uncounted response with no queued work re-enters fetchReadState, which now
                // takes the counted branch.
                fetchReadState();
            }
        }
    }

    @Override public void onFailedFetch() {
        if (isEnabled()) {
            // After a failed fetch, counts are still reported as synchronized and mention
            // recording is ended.
            fetchReadStateCompletedSuccessfully = false;
            resetUnreadCountRecording();
            readStateFetchCompleted();
        }
    }

    private void readStateFetchCompleted() {
        unreadTracker.setSynchronizedCounts(true);
    }

    private void resetUnreadCountRecording() {
        unreadTracker.stopRecordingMentions();
        unreadTracker.clearRecordedState();
    }

    @Override public void addRemoveOperations(Collection<String> jids) {
        if (isEnabled()) {
            Sawyer.d(TAG, "Requested to stop tracking the following jids: %s", jids);
            for (String jid : jids) {
                // Routing through leftRoom means only jids already in the map queue a removal.
                leftRoom(jid);
            }
        }
    }

    @Override public void startTracking(Map<String, MessageValue> trackedJids) {
        if (isEnabled()) {
            Sawyer.d(TAG, "Start tracking the following... %s", trackedJids);

            for (Map.Entry<String, MessageValue> trackedJid : trackedJids.entrySet()) {
                String jid = trackedJid.getKey();
                MessageValue value = trackedJid.getValue();
                // An empty message id goes through markEmptyRoom with time 0; otherwise the
                // value's own message id and time are used.
                if (value.mid.isEmpty()) {
                    markEmptyRoom(jid);
                } else {
                    markAsRead(jid, value.mid, value.microsEpoch);
                }
            }
        }
    }

    private void updateUnreadCounts(List<ReadStateItem> items) {
        Sawyer.d(TAG, "Updating unread counts");
        // Counts are rebuilt from this response rather than added to existing ones. Items without
        // an unread count stay at zero.
        unreadTracker.clearAll();
        for (ReadStateItem item : items) {
            if (item.getUnreadCount() != null) {
                unreadTracker.incrementUnreadCountBy(item.getUnreadCount().getCount(), item.getJid());
                // The mention flag is set only when the count after incrementing is above zero,
                // e.g. a count of 0 with a mention sets nothing.
                if (shouldIndicateUnreadMention(item) &&
                        unreadTracker.getUnreadCount(item.getJid()) > 0) {
                    unreadTracker.indicateConversationHasUnreadMention(item.getJid());
                }
            }
        }
    }

    private boolean shouldIndicateUnreadMention(ReadStateItem item) {
        // True when the server reports a mention, when the jid is a user chat, or when a mention
        // was recorded while the fetch was running.
        return item.getUnreadCount().includesMention()
                || JIDUtils.isUserJid(item.getJid())
                || unreadTracker.hasNewMentionsSinceRecording(item.getJid());
    }

    private void populateReadState(ReadStateItems items) {
        // The map is cleared, then refilled with each item's message id and its timestamp
        // converted to epoch microseconds.
        readState.clear();
        for (ReadStateItem item : items.getItems()) {
            MessageValue value = new MessageValue(item.getMid(),
                    EpochTimeUtility.getMicrosEpoch(item.getTimestamp()));
            readState.put(item.getJid(), value);
        }
    }

    //region Updater Interface
    @Override public void setReadState(Map<String, MessageValue> readState) {
        if (isEnabled()) {
            // Replaces the reference. UpdateManager passes in the result of merging completed
            // operations into the previous map.
            this.readState = readState;
        }
    }

    @Override
    public Map<String, MessageValue> getReadState() {
        // Returns the live map, not a copy.
        return readState;
    }
    //endregion

    //region Testing or debugging or whatever
    @Override
    public String toString() {
        return "ReadStateManager{" +
                "fetchManager=" + fetchManager +
                ", updateManager=" + updateManager +
                ", readState=" + readState +
                ", enabled=" + enabled +
                ", fetchReadStateCompletedSuccessfully=" + fetchReadStateCompletedSuccessfully +
                ", autoJoinComplete=" + autoJoinComplete +
                '}';
    }
    //endregion

    public Set<String> getLocalReadStateJids() {
        // Returns a key-set view of the current map. A later reset or setReadState swaps the map,
        // so the view stops tracking it.
        return readState.keySet();
    }
}
