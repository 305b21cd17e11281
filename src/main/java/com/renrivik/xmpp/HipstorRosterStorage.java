/*
 * Keeps the Smack roster in local storage: roster items become UserData records in the user
 * repository, and the roster version lives on the first GroupData record. Every repository call
 * blocks until its first result arrives. A result-IQ item that carries a new version makes the
 * store drop all users and save that version before writing the item. The session user comes from
 * a bus event and decides whether a one-entry batch posts a roster-updated event.
 */
package com.renrivik.xmpp;

import com.atlassian.android.core.logging.Sawyer;
import com.renrivik.events.Event;
import com.renrivik.events.RenriVikSessionCreatedEvent;
import com.renrivik.events.RosterUpdatedEvent;
import com.renrivik.hipstor.model.GroupData;
import com.renrivik.hipstor.model.UserData;
import com.renrivik.hipstor.repo.GroupDataRepository;
import com.renrivik.hipstor.repo.UserDataRepository;
import com.renrivik.model.RenriVikUser;
import com.renrivik.util.LogErrorAction;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.jivesoftware.smack.RosterStorage;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.RosterPacket;

public class HipstorRosterStorage implements RosterStorage {
    private static final String TAG = HipstorRosterStorage.class.getSimpleName();
    private final UserDataRepository userCache;
    private final GroupDataRepository groupRepo;

    /**
     * Cached roster version; while the stored value is null this stays null, so each read queries
     * the repository again.
     */
    private String rosterVersion;
    private RenriVikUser currentUser;

    public HipstorRosterStorage(final UserDataRepository userCache, final GroupDataRepository groupRepo) {
        this.userCache = userCache;
        this.groupRepo = groupRepo;
        Event.eventBus.register(this, Integer.MAX_VALUE);
    }

    @Override
    public List<RosterPacket.Item> getEntries() {
        // take(1) makes this a one-time snapshot rather than a wait on later changes.
        return userCache.observe().take(1).map(RosterItemMapper.MAP_LIST_TO_ROSTER).toBlocking().first();
    }

    public RosterPacket.Item getEntry(String jid) {
        return userCache.getByJid(jid).map(RosterItemMapper.MAP_TO_ROSTER).toBlocking().first();
    }

    public int getEntryCount() {
        return userCache.size().toBlocking().first();
    }

    @Override
    public String getRosterVersion() {
        if (rosterVersion == null) {
            // Needs at least one stored group, because get(0) on an empty list throws.
            rosterVersion = groupRepo.getAllGroups().toBlocking().first().get(0).getRosterVersion();
        }
        return rosterVersion;
    }

    public void addEntry(RosterPacket.Item item, String version) {

        // Only items from a result IQ are version-checked; ObjectUtils.equals is null-safe, so
        // null on both sides counts as equal and triggers nothing.
        if (!ObjectUtils.equals(getRosterVersion(), version) &&
                IQ.Type.RESULT.toString().equals(item.getIqType())) {

            handleVersion(version);
        }

        // Written after any clear, so the incoming item survives the reset of the cache.
        userCache.add(RosterItemMapper.fromPacket(item))
                .toBlocking()
                .first();
    }

    /**
     * Clears every stored user, saves the new version on a copy of the first group, then updates
     * the cached field so later comparisons need no query.
     */
    private void handleVersion(String version) {
        if (!StringUtils.equals(getRosterVersion(), version)) {
            Sawyer.e(TAG, "New roster version! Clearing for a roster upgrade.");
            userCache.clear().toBlocking().first();
            GroupData groupData = groupRepo.getAllGroups().toBlocking().first().get(0);

            groupData = GroupData.newBuilder(groupData).rosterVersion(version).build();
            groupRepo.add(groupData).toBlocking().first();
            rosterVersion = version;
        }
    }

    public void removeEntry(String jid) {
        userCache.removeByJid(jid).toBlocking().first();
    }

    @Override
    public void removeEntries(Collection<String> collection) {

    }

    /**
     * Unlike addEntry, this writes without comparing versions, so it never clears the cache.
     */
    public void updateLocalEntry(RosterPacket.Item item) {
        userCache.add(RosterItemMapper.fromPacket(item))
                .toBlocking()
                .first();
    }

    @Override
    public void addEntries(List<RosterPacket.Item> rosterItems, String version) {
        List<UserData> userDataList = new ArrayList<>(rosterItems.size());

        // Only the first differing item clears anything, because handleVersion sets rosterVersion;
        // three result items at version "2" against stored "1" clear once, and all three are kept.
        for (RosterPacket.Item item : rosterItems) {

            if (!ObjectUtils.equals(getRosterVersion(), version) &&
                    IQ.Type.RESULT.toString().equals(item.getIqType())) {
                handleVersion(version);
            }

            UserData userData = RosterItemMapper.fromPacket(item);

            userDataList.add(userData);
        }

        // All users are written in one call; doOnError only logs, and the blocking first() still
        // throws to the caller, in which case no event is sent.
        userCache.add(userDataList)
                .doOnError(new LogErrorAction(TAG, "Exception while adding users to local storage"))
                .toBlocking()
                .first();

        sendRosterUpdatedEventIfPossible(userDataList);
    }

    /**
     * Also skips the event when no session user is known yet or when the one entry is the user's
     * own bare JID; a two-entry batch posts nothing.
     */
    private void sendRosterUpdatedEventIfPossible(final List<UserData> userDataList) {
        // Only send the event if we are adding exactly one user
        if (userDataList.size() == 1
                && currentUser != null && !userDataList.get(0).getJid().equals(currentUser.bareJid)) {
            final List<String> jidsAffected = createJidsAffectedList(userDataList);
            new RosterUpdatedEvent(RosterUpdatedEvent.RosterUpdateType.INSERTS, jidsAffected).post();
        }
    }

    private List<String> createJidsAffectedList(final Collection<UserData> userDataList) {
        final List<String> jidNames = new ArrayList<>();
        for(final UserData user : userDataList) {
            jidNames.add(user.getJid());
        }
        return jidNames;
    }


    /**
     * Records the session's user from the bus event joined in the constructor, for the self check
     * in sendRosterUpdatedEventIfPossible.
     */
    public void onEventBackgroundThread(final RenriVikSessionCreatedEvent event) {
        this.currentUser = event.getSession().user;
    }

}
