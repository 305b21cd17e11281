/*
 * Keeps a set of user ids that the server should push presence for, and sends that set to the
 * server as a PresenceIQ of type SET whenever it changes. Event-bus handlers turn connection, chat
 * open/close, auto-join and room occupancy events into tasks on one named serial work queue, and
 * those tasks change the shared sets and flags. The set is the union of 1:1 chat partners and the
 * occupants of open rooms, as PresenceTracker reports them. Ids newly added to the set also get an
 * explicit request through PresenceRequestor. Components can suspend filtering, which sends an IQ
 * with no ids. A delayed task restores filtering after the last of them unregisters.
 */
package com.renrivik.services;

import com.atlassian.android.core.logging.Sawyer;
import com.renrivik.RenriVikApplication;
import com.renrivik.RenriVikConnection;
import com.renrivik.events.AutoJoinFinishedEvent;
import com.renrivik.events.ChatsChangedEvent;
import com.renrivik.events.Event;
import com.renrivik.events.FullyConnectedEvent;
import com.renrivik.events.RoomOccupancyChangedEvent;
import com.renrivik.events.RoomOccupantsLoadedEvent;
import com.renrivik.events.RoomParticipantsLoadedEvent;
import com.renrivik.events.XMPPConnectionEstablishedEvent;
import com.renrivik.events.XMPPConnectionLostEvent;
import com.renrivik.extensions.PresenceIQ;
import com.renrivik.model.Room;
import com.renrivik.model.User;
import com.renrivik.repositories.RoomRepository;
import com.renrivik.repositories.UserRepository;
import com.renrivik.util.HcBackgroundExecutor;
import com.renrivik.util.JIDUtils;
import com.renrivik.util.ThreadHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jivesoftware.smack.packet.IQ;

/*
 * Keeps the server-side presence filter limited to the users that are actually needed:
 *   - Users with 1:1 conversations open
 *   - Room occupants for rooms with conversations open
 *
 * Components that need a broad view of the roster can temporarily disable the filter.
 */

public class PresenceFilterManager {

    /**
     * Wait before filters come back after the last full-roster component unregisters: 20000 ms is
     * 20 seconds. The field is public and not final, so it can be changed before
     * unregisterNeedForFullRoster is called.
     */
    public int resubscribeDelayMillis = 20000;

    /**
     * Every submitSerialWork call in this class passes this name, so all of its queued tasks go to
     * one queue.
     */
    private final static String WORK_QUEUE_NAME = "PresenceFilterManager";
    /**
     * Tag of the delayed re-enable task; cancelResubscribeTask cancels the task by this tag.
     */
    private final static String TIMED_RESUBSCRIBE_TASK = "PresenceFilterManager_Resubscribe";
    private final static String TAG = "PresenceFilterManager";

    private final RenriVikApplication app;
    private final PresenceRequestor presenceRequestor;
    private final ThreadHelper threadHelper;
    private final RoomRepository roomRepository;
    private final UserRepository userRepository;
    private final PresenceTracker presenceTracker;

    /**
     * Set by the established event and nulled on loss; updateFilterWithServer sends only while it
     * is non-null and connected.
     */
    RenriVikConnection connection;
    /**
     * True while a delayed reenableFilters is pending; it stops a second one from being scheduled
     * and tells registerNeedForFullRoster to cancel it.
     */
    private boolean resubscribeScheduled = false;

    /**
     * Until AutoJoinFinishedEvent is handled, chat and occupancy events make no filter changes, so
     * the first filter is built from all open chats at once.
     */
    boolean autoJoinFinished = false;
    /**
     * User ids currently sent as the filter; also used to skip ids that are already subscribed or
     * whose presence was already requested.
     */
    Set<Integer> subscribedUserIds = new HashSet<Integer>();
    /**
     * Objects that registered for the full roster and have not unregistered yet. Membership uses
     * equals/hashCode, so registering the same object twice needs only one unregister.
     */
    Set<Object> fullRosterComponents = new HashSet<Object>();

    /**
     * Rooms with open chats. handleChatClosed checks them so that a user who closes a 1:1 chat
     * stays subscribed while they occupy one of these rooms.
     */
    Set<Room> openRooms = new HashSet<Room>();

    /**
     * When false, the IQ sent to the server carries no user ids.
     */
    boolean filtersEnabled = true;

    public PresenceFilterManager(RenriVikApplication app, PresenceRequestor presenceRequestor, ThreadHelper threadHelper, RoomRepository roomRepository, UserRepository userRepository, PresenceTracker presenceTracker){
        this.app = app;
        this.presenceRequestor = presenceRequestor;
        this.threadHelper = threadHelper;
        this.roomRepository = roomRepository;
        this.userRepository = userRepository;
        this.presenceTracker = presenceTracker;

        // Sticky registration delivers the last posted sticky event of each handled type right
        // away, so events posted before construction can still reach this object.
        Event.eventBus.registerSticky(this);
    }

    /**
     * Components requiring a broad view of the roster should register interest for the time window where they have this requirement. PresenceFilterManager doesn't provide a full roster; it'll just disable filters and let the server send everything.
     *
     * The component should pass 'this' when registering its interest, and unregister the same Object when de-registration occurs.
     */
    public void registerNeedForFullRoster(final Object component){
        threadHelper.submitSerialWork(new Runnable() {
            @Override
            public void run() {

                // Only the first registrant disables the filters and requests presences; later
                // registrants just join the set.
                if(filtersEnabled){
                    filtersEnabled = false;
                    Sawyer.v(TAG, "Updating presence filter due to filters disabling");
                    // filtersEnabled is already false here, so this IQ goes out with no ids.
                    updateFilterWithServer();

                    Collection<Integer> userIdsOfAllUsersWithoutPresencesRequested = new ArrayList<Integer>();
                    // Blocks until the repository emits its current user list.
                    List<User> knownUsers = userRepository.observe().toBlocking().first();

                    for(User u : knownUsers){
                        int userId = u.id;
                        // Ids of 0 or below are skipped, and subscribed users already had their
                        // presences requested.
                        if (userId > 0 && !subscribedUserIds.contains(userId)) {
                            userIdsOfAllUsersWithoutPresencesRequested.add(userId);
                        }
                    }

                    if(!userIdsOfAllUsersWithoutPresencesRequested.isEmpty()){
                        /*
                         * Explicitly request presences for all known users that weren't subscribed yet.
                         */
                        presenceRequestor.requestPresencesForUserIds(userIdsOfAllUsersWithoutPresencesRequested);
                    }
                }

                fullRosterComponents.add(component);

                // A re-enable scheduled by an earlier unregister is cancelled, because a component
                // needs the full roster again.
                if(resubscribeScheduled){
                    cancelResubscribeTask();
                }
            }
        }, WORK_QUEUE_NAME);
    }

    /**
     * If there are no other components interested in the full roster, this method will schedule an update that re-enables the presence filters.
     *
     */
    public void unregisterNeedForFullRoster(final Object component){
        threadHelper.submitSerialWork(new Runnable() {
            @Override
            public void run() {

                // Nothing to do when no component is registered or filters are already on.
                if(fullRosterComponents.isEmpty() || filtersEnabled){
                    return;
                }

                fullRosterComponents.remove(component);

                // Filters stay off while another component remains, and a re-enable that is
                // already pending is not scheduled again.
                if(!fullRosterComponents.isEmpty() || resubscribeScheduled){
                    return;
                }

                resubscribeScheduled = true;
                // After resubscribeDelayMillis, reenableFilters queues the real work, and that
                // work rechecks fullRosterComponents.
                HcBackgroundExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        reenableFilters();
                    }
                }, TIMED_RESUBSCRIBE_TASK, resubscribeDelayMillis, null);
            }
        }, WORK_QUEUE_NAME);
    }

    public void onEvent(XMPPConnectionEstablishedEvent event){
        connection = event.getConnection();
    }

    public void onEvent(XMPPConnectionLostEvent event){
        // clearPrivateState runs later on the queue. Tasks queued before it still see the old
        // sets, but they send nothing because connection is now null.
        connection = null;
        clearPrivateState();
    }

    public void onEvent(ChatsChangedEvent event){

        // Both close types take the same path; other event types are ignored.
        if(ChatsChangedEvent.Type.CHAT_CLOSED.equals(event.getType()) || ChatsChangedEvent.Type.CHAT_TOUCH_CLOSED.equals(event.getType())){
            handleChatClosedInBackground(event);
        }
        else if(ChatsChangedEvent.Type.CHAT_JOINED.equals(event.getType())){
            handleChatJoinedInBackground(event.getJid());
        }

    }

    public void onEvent(AutoJoinFinishedEvent event){
        handleAutoJoinFinished();
    }

    public void onEvent(FullyConnectedEvent event){
        /*
         * Collect the open rooms; they are used in the presence filter calculations
         * when room occupants are added/removed.
         */
        threadHelper.submitSerialWork(new Runnable() {
            @Override
            public void run() {
                for(String jid : app.getActiveChatsCopy().keySet()){
                    // Only room JIDs are recorded here; calculateFilterSet reads 1:1 chats
                    // straight from the active chats.
                    if(JIDUtils.isRoomJid(jid)){
                        // Blocks for the repository's first emission; rooms that resolve to null
                        // are skipped.
                        Room r = roomRepository.get(jid).toBlocking().first();
                        if(r != null){
                            openRooms.add(r);
                        }
                    }
                }
            }
        }, WORK_QUEUE_NAME);
    }

    public void onEvent(RoomOccupantsLoadedEvent event){
        // Occupancy events before auto-join finishes are dropped; handleAutoJoinFinished then
        // computes the full set from the tracker.
        if(!autoJoinFinished){
            return;
        }

        handleAddedRoomOccupantsInBackground();
    }

    public void onEvent(RoomParticipantsLoadedEvent event){
        if(!autoJoinFinished){
            return;
        }

        // A loaded participant list goes through the chat-join path, which adds the room to
        // openRooms and recomputes the room's occupants.
        handleChatJoinedInBackground(event.getJid());
    }

    public void onEvent(RoomOccupancyChangedEvent event){
        if(!autoJoinFinished){
            return;
        }

        if(RoomOccupancyChangedEvent.Type.ADDED.equals(event.getType())){
            handleAddedRoomOccupantsInBackground();
        }
        else if(RoomOccupancyChangedEvent.Type.REMOVED.equals(event.getType())){
            handleRemovedRoomOccupantsInBackground();
        }
    }

    void handleAutoJoinFinished(){
        threadHelper.submitSerialWork(new Runnable() {
            @Override
            public void run() {
                autoJoinFinished = true;
                // Adds to the subscribed set rather than replacing it, then requests presences for
                // every id in the set and sends the filter.
                subscribedUserIds.addAll(calculateFilterSet());
                presenceRequestor.requestPresencesForUserIds(subscribedUserIds);
                Sawyer.v(TAG, "Updating presence filter due to autojoin finish");
                updateFilterWithServer();
            }
        }, WORK_QUEUE_NAME);
    }

    void handleChatJoinedInBackground(final String jid){
        threadHelper.submitSerialWork(new Runnable() {
            @Override
            public void run() {

                handleChatJoined(jid);
            }
        }, WORK_QUEUE_NAME);
    }

    /**
     * A JID that resolves to a user subscribes that user; otherwise the JID is tried as a room,
     * and that room's occupants are merged in. Example: joining a chat with user 42, who is not
     * subscribed yet, adds 42, requests its presence and resends the filter.
     */
    void handleChatJoined(String jid){
        if(!autoJoinFinished){
            return;
        }

        // Blocks until the repository answers; null means the JID is not a known user.
        User user = userRepository.getUserInfo(jid).toBlocking().first();
        if(user!=null){
            // check if we are already subscribed.
            int userId = user.id;
            if(userId > 0 && !subscribedUserIds.contains(userId)){
                subscribedUserIds.add(userId);
                // With filters off, the id is still recorded, so it is counted when filters
                // return.
                if(filtersEnabled){
                    presenceRequestor.requestPresencesForUserIds(userId);
                    Sawyer.v(TAG, "Updating presence filter due to chat join");
                    updateFilterWithServer();
                }
            }
        }
        else{
            // check room - we might not have info for the room at all yet.
            Room room = roomRepository.get(jid).toBlocking().first();
            if(room != null){
                openRooms.add(room);
                // Recomputes the whole filter set, which now includes this room's occupants.
                handleAddedRoomOccupants();
            }
        }
    }

    void handleChatClosedInBackground(final ChatsChangedEvent event){
        threadHelper.submitSerialWork(new Runnable() {
            @Override
            public void run() {
                handleChatClosed(event);
            }
        }, WORK_QUEUE_NAME);
    }

    /**
     * Closing a 1:1 chat unsubscribes the user unless they occupy an open room; closing a room
     * drops occupants who are no longer covered by any open chat.
     */
    void handleChatClosed(ChatsChangedEvent event){
        if(!autoJoinFinished){
            return;
        }

        User user = userRepository.getUserInfo(event.getJid()).toBlocking().first();
        if(user!=null) {
            // check if the user has been filtered
            int userId = user.id;
            if (userId > 0 && subscribedUserIds.contains(userId)) {

                // it's possible that the user is occupancy in an open room, if so continue to subscribe
                for (Room r : openRooms) {
                    // Example: user 7 closes a 1:1 chat but occupies an open room, so the method
                    // returns and 7 stays subscribed.
                    if (r != null && presenceTracker.getRoomOccupantIds(JIDUtils.bare(r.jid)).contains(user.id)) {
                        return;
                    }
                }

                // The id is removed even while filters are off; the server hears about it only
                // when filters are on.
                subscribedUserIds.remove(userId);
                if (filtersEnabled) {
                    Sawyer.v(TAG, "Updating presence filter due to chat close");
                    updateFilterWithServer();
                }
            }
        }
        else{
            // check room - we might not have info for the room at all yet.
            Room room = roomRepository.get(event.getJid()).toBlocking().first();
            if(room != null){
                openRooms.remove(room);
                handleRemovedRoomOccupants();
            }
        }
    }

    void handleAddedRoomOccupantsInBackground(){
        threadHelper.submitSerialWork(new Runnable() {
            @Override
            public void run() {

                handleAddedRoomOccupants();
            }
        }, WORK_QUEUE_NAME);
    }

    /**
     * Compares the recomputed set with subscribedUserIds and acts only on new ids. Example:
     * computed {1,2,3} and subscribed {1,2} adds, requests and sends only 3. New ids are recorded
     * even with filters off.
     */
    void handleAddedRoomOccupants(){
        Set<Integer> currentFilters = calculateFilterSet();
        Set<Integer> userIdsToAdd = new HashSet<Integer>(currentFilters);
        userIdsToAdd.removeAll(subscribedUserIds);

        if(!userIdsToAdd.isEmpty()){
            subscribedUserIds.addAll(userIdsToAdd);
            if(filtersEnabled){

                /*
                 * Besides adjusting the presence filter, explicitly request the presences
                 * of the newly added users.
                 */
                presenceRequestor.requestPresencesForUserIds(userIdsToAdd);
                Sawyer.v(TAG, "Updating presence filter due to new room occupants");
                updateFilterWithServer();
            }
        }

    }

    void handleRemovedRoomOccupantsInBackground(){
        threadHelper.submitSerialWork(new Runnable() {
            @Override
            public void run() {

                handleRemovedRoomOccupants();
            }
        }, WORK_QUEUE_NAME);
    }

    /**
     * The reverse comparison: ids that are subscribed but no longer computed. Example: subscribed
     * {1,2,3} and computed {1,2} removes 3. With filters off nothing is removed, and
     * reenableFilters later rebuilds the set from scratch.
     */
    void handleRemovedRoomOccupants(){
        Set<Integer> currentFilters = calculateFilterSet();
        Set<Integer> userIdsToRemove = new HashSet<Integer>(subscribedUserIds);
        userIdsToRemove.removeAll(currentFilters);

        if(!userIdsToRemove.isEmpty()){
            if(filtersEnabled){
                subscribedUserIds.removeAll(userIdsToRemove);
                Sawyer.v(TAG, "Updating presence filter due to room occupants removal");
                updateFilterWithServer();
            }
        }
    }

    /**
     * Queued rather than run at once, so tasks already waiting run first. filtersEnabled and
     * fullRosterComponents keep their values.
     */
    void clearPrivateState(){
        threadHelper.submitSerialWork(new Runnable() {
            @Override
            public void run() {
                autoJoinFinished = false;
                openRooms.clear();
                subscribedUserIds.clear();
            }
        }, WORK_QUEUE_NAME);
    }

    /**
     * If a component registered in the meantime, nothing changes. Otherwise the subscribed set is
     * rebuilt from scratch and sent.
     */
    void reenableFilters(){
        threadHelper.submitSerialWork(new Runnable() {
            @Override
            public void run() {
                if(fullRosterComponents.isEmpty()){
                    filtersEnabled = true;
                    subscribedUserIds.clear();
                    subscribedUserIds.addAll(calculateFilterSet());
                    Sawyer.v(TAG, "Updating presence filter due to filters re-enabling");
                    updateFilterWithServer();
                    // Also clears resubscribeScheduled, so a later unregister can schedule a
                    // re-enable again.
                    cancelResubscribeTask();
                }
            }
        }, WORK_QUEUE_NAME);
    }

    /**
     * A user JID adds its id. Any other key is treated as a room and adds all of its occupant ids
     * from PresenceTracker, online or offline. Duplicates collapse in the set.
     */
    private Set<Integer> calculateFilterSet(){
        Set<Integer> resultSet = new HashSet<Integer>();

        for(String key : app.getActiveChatsCopy().keySet()){

            if(JIDUtils.isUserJid(key)){
                resultSet.add(JIDUtils.getJidUserId(key));
            }else{
                // getRoomOccupantIds creates an empty entry for an unknown room, so such a room
                // adds nothing.
                resultSet.addAll(presenceTracker.getRoomOccupantIds(key));
            }
        }

        return resultSet;
    }

    /**
     * With filters off, the IQ carries no ids. With no live connection, the IQ is dropped and not
     * retried.
     */
    private void updateFilterWithServer(){
        PresenceIQ updateIq = new PresenceIQ(IQ.Type.SET);
        if(filtersEnabled){
            updateIq.addUserIds(subscribedUserIds);
        }

        // A local copy makes the null check and the send use the same reference even if an event
        // changes the field meanwhile.
        final RenriVikConnection connection = this.connection;
        if(connection != null && connection.isConnected()) {
            connection.sendPacket(updateIq);
        }

    }

    private void cancelResubscribeTask(){
        HcBackgroundExecutor.cancelAll(TIMED_RESUBSCRIBE_TASK, false);
        resubscribeScheduled = false;
    }
}
