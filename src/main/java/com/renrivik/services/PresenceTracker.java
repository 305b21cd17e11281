package com.renrivik.services;

import com.renrivik.model.OccupantStatus;
import com.renrivik.model.UserStatus;
import com.renrivik.util.JIDUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import rx.Observable;
import rx.subjects.BehaviorSubject;

/**
 * This PresenceTracker class is responsible for managing the presence for the
 * app.  It should be used to set, get and observe presence.
 */
public class PresenceTracker {
    /**
     * While false, hasRoomParticipantsBeenCalledForJid returns true for every room, so no
     * participant call is made.
     */
    private boolean isRoomParticipantAPISupported = true;

    // key: jid
    // value: thread safe collection of occupants in the room (either offline or online)
    private final ConcurrentHashMap<String, Set<OccupantStatus>> roomPresences = new ConcurrentHashMap<String, Set<OccupantStatus>>();

    // key: userID
    // value: status of the user - some will be online, some not
    private final ConcurrentHashMap<Integer, UserStatus> userPresences = new ConcurrentHashMap<Integer, UserStatus>();

    /**
     * Created lazily by getSubject and kept until clear().
     */
    private final HashMap<String, BehaviorSubject<Set<OccupantStatus>>> roomSubjects = new HashMap<String, BehaviorSubject<Set<OccupantStatus>>>();

    private final HashMap<Integer, BehaviorSubject<UserStatus>> userSubjects = new HashMap<Integer, BehaviorSubject<UserStatus>>();

    // keep track of the rooms which have already called for participants, so
    // that the call is made only once per room.  isRoomParticipantAPISupported
    // can be used to turn this aspect of our app on and off.
    private HashSet<String> roomsThatHaveRequestedParticipants = new HashSet<String>();

    public PresenceTracker(){}

    //
    // Get/SET based on userId (for 1:1 chats).
    //

    /**
     * Returns the most-up-to-date UserStatus for the given user id.
     */
    public UserStatus getUserStatus(int userId) {
        // An unknown user gets an offline status that is cached, but no observer is notified.
        UserStatus userStatus = userPresences.get(userId);
        if (userStatus == null) {
            userStatus = UserStatus.createOffline(userId); // this will create an offline user status
            userPresences.put(userId, userStatus);
        }
        return userStatus;
    }

    /**
     * Sets the UserStatus for the given user.
     */
    public void setUserStatus(int userId, UserStatus userStatus) {
        userPresences.put(userId, userStatus);
        notifyUserObservers(userId);
    }

    /**
     * Returns the observable for the given userIds.  This is a merged stream of
     * all the userIds provided.
     */
    public Observable<UserStatus> observeUsers(Collection<Integer> ids) {
        // Subjects created here have no value until setUserStatus or notifyUserObservers emits
        // one.
        return Observable.merge(getUserStatusSubjects(ids));
    }

    /**
     * Returns an array of observables (in the form of BehaviorSubjects) for the
     * given userIds.
     */
    private ArrayList<BehaviorSubject<UserStatus>> getUserStatusSubjects(Collection<Integer> ids) {
        ArrayList<BehaviorSubject<UserStatus>> observables = new ArrayList<BehaviorSubject<UserStatus>>(ids.size());
        for (Integer id : ids) {
            observables.add(getUserStatusSubject(id));
        }

        return observables;
    }

    /**
     * Returns the UserStatus observable for the given userId.
     */
    private BehaviorSubject<UserStatus> getUserStatusSubject(int userId) {
        BehaviorSubject<UserStatus> subj;
        synchronized (userSubjects) {
            subj = userSubjects.get(userId);
            if (subj == null) {
                subj = BehaviorSubject.create();
                userSubjects.put(userId, subj);
            }
        }

        return subj;
    }

    //
    // GET/SET based on Jid (for multi-user chats).
    //

    /**
     * Returns the set of room Occupants for the given roomId.  If the roomId
     * doesn't yield any results a new Set is instantiated and added to the
     * roomPresences and this empty set is returned.
     * @return the occupant statuses for the room. If none exist, an empty set.
     */
    public Set<OccupantStatus> getRoomOccupants(String jidString) {
        // Every entry point uses the bare jid, so all resources of a room share one entry.
        String jid = JIDUtils.bare(jidString);
        Set<OccupantStatus> occupants = roomPresences.get(jid);
        if (occupants == null) {
            occupants = Collections.synchronizedSet(new HashSet<OccupantStatus>());
            Set<OccupantStatus> existing = roomPresences.putIfAbsent(jid, occupants);
            if (existing != null) {
                occupants = existing;
            }
        }
        // An existing empty set also re-emits on every call, so each read of an empty room
        // notifies observers.
        if (occupants.isEmpty()) {
            // We want to emit something even if there are no occupants since we
            // don't want users to stare at a blank screen waiting for an update.
            roomPresences.put(jid, occupants);
            notifyRoomObservers(jid);
        }

        return occupants;
    }

    private void notifyRoomObservers(String jid) {
        Set<OccupantStatus> occupants = roomPresences.get(jid);
        HashSet<OccupantStatus> copy = null;
        // Iterating a synchronizedSet needs its lock; the copy constructor iterates.
        synchronized(occupants){
            copy = new HashSet<OccupantStatus>(occupants);
        }
        // Observers get a snapshot that later changes to the set do not alter.
        getSubject(jid).onNext(copy);
    }

    private void notifyUserObservers(int userId) {
        getUserStatusSubject(userId).onNext(userPresences.get(userId));
    }

    public Set<Integer> getRoomOccupantIds(String roomJid){
        Set<OccupantStatus> occupants = getRoomOccupants(JIDUtils.bare(roomJid));

        Set<Integer> occupantIds = new HashSet<Integer>(occupants.size());
        // Same lock as the set itself, required while iterating.
        synchronized (occupants){
            for(OccupantStatus status: occupants){
                occupantIds.add(status.getOccupantId());
            }
        }

        return occupantIds;
    }


    public Observable<Set<OccupantStatus>> observeOccupants(String jid) {
        return getSubject(JIDUtils.bare(jid));
    }

    private BehaviorSubject<Set<OccupantStatus>> getSubject(String jid) {
        BehaviorSubject<Set<OccupantStatus>> subj;
        synchronized (roomSubjects) {
            subj = roomSubjects.get(jid);
            if (subj == null) {
                subj = BehaviorSubject.create();
                roomSubjects.put(jid, subj);
            }
        }

        return subj;
    }

    public void addOccupant(String jidString, int occupantId, boolean online) {
        String jid = JIDUtils.bare(jidString);
        // Creates and stores the room's set if absent.
        Set<OccupantStatus> occupants = getRoomOccupants(jidString);

        OccupantStatus status = new OccupantStatus(occupantId, online);

        synchronized(occupants) {
            if (occupants.contains(status)) {

                // remove it first otherwise the "new" status won't actually be saved,
                // since Set assumes items are the same if they already exist.
                occupants.remove(status);
            }
        }
        occupants.add(status);

        notifyRoomObservers(jid);
    }

    public void addOccupants(String jidString, List<Integer> occupants, boolean online) {
        String jid = JIDUtils.bare(jidString);

        Set<OccupantStatus> occupantSet = getRoomOccupants(jidString);

        for (int occupantId : occupants) {
            OccupantStatus status = new OccupantStatus(occupantId, online);

            synchronized(occupantSet) {
                if (occupantSet.contains(status)) {

                    // remove it first otherwise the "new" status won't actually be saved,
                    // since Set assumes items are the same if they already exist.
                    occupantSet.remove(status);
                }
            }
            occupantSet.add(status);
        }

        notifyRoomObservers(jid);
    }

    public void removeOccupant(String jidString, int occupantId) {
        String jid = JIDUtils.bare(jidString);

        Set<OccupantStatus> occupants = getRoomOccupants(jidString);
        OccupantStatus status = new OccupantStatus(occupantId, true);
        occupants.remove(status);

        notifyRoomObservers(jid);
    }

    public void addRoomToListOfRoomsThatHaveReceivedParticipants(String jidString) {
        roomsThatHaveRequestedParticipants.add(JIDUtils.bare(jidString));
    }

    public void clearRoomsThatHaveRequestedParticipantsList() {
        roomsThatHaveRequestedParticipants.clear();
        // Clearing the list also turns the participant API back on.
        isRoomParticipantAPISupported = true;
    }

    public boolean hasRoomParticipantsBeenCalledForJid(String jidString) {
        // Keys are bare jids, matching what addRoomToListOfRoomsThatHaveReceivedParticipants
        // stores.
        if (isRoomParticipantAPISupported) {
            return roomsThatHaveRequestedParticipants.contains(JIDUtils.bare(jidString));
        }
        return true;
    }

    public void setIsRoomParticipantAPISupported(boolean isRoomParticipantAPISupported) {
        this.isRoomParticipantAPISupported = isRoomParticipantAPISupported;
    }

    /**
     * Leaves isRoomParticipantAPISupported unchanged. Existing subscribers keep the removed
     * subjects, which get no further updates.
     */
    public void clear() {
        roomsThatHaveRequestedParticipants.clear();
        userPresences.clear();
        synchronized (userSubjects) {
            userSubjects.clear();
        }
        roomPresences.clear();
        synchronized (roomSubjects) {
            roomSubjects.clear();
        }
    }
}
