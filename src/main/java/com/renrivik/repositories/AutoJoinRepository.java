/*
 * Wraps the store's auto-join table, which holds bare room JIDs for the current user. It registers
 * itself on the event bus when constructed. When a startup IQ arrives, it replaces the local list
 * with the server's list, closes rooms that dropped out, and posts AutoJoinListPopulatedEvent. The
 * other methods pass through to the store. They reduce JIDs to their bare form, and inserts are
 * stamped with the current user's group and user ID.
 */
package com.renrivik.repositories;

import com.renrivik.RenriVikApplication;
import com.renrivik.events.AutoJoinListPopulatedEvent;
import com.renrivik.events.Event;
import com.renrivik.events.StartupIQReceivedEvent;
import com.renrivik.hipstor.Hipstor;
import com.renrivik.hipstor.model.AutoJoinData;
import com.renrivik.hipstor.model.AutoJoinPref;
import com.renrivik.hipstor.repo.AutoJoinDataRepository;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import rx.Observable;
import rx.functions.Func1;

import static com.renrivik.util.JIDUtils.bare;
import static com.renrivik.util.JIDUtils.bareJids;
import static com.renrivik.util.JIDUtils.getJidUserId;

public class AutoJoinRepository {

    private final static String TAG = "AutoJoinRepository";

    private final AutoJoinDataRepository autoJoinCache;
    private final RenriVikApplication app;

    /**
     * Converts stored records to their JIDs, keeping the same order.
     */
    private final static Func1<List<AutoJoinData>, List<String>> MAP_DATAS_TO_JIDS = new Func1<List<AutoJoinData>, List<String>>() {
        @Override
        public List<String> call(List<AutoJoinData> autoJoinDatas) {
            List<String> jids = new ArrayList<>(autoJoinDatas.size());
            for(AutoJoinData data : autoJoinDatas) {
                jids.add(data.getJid());
            }
            return jids;
        }
    };

    public AutoJoinRepository(Hipstor hipstor, RenriVikApplication app) {
        this.app = app;
        this.autoJoinCache = hipstor.autojoin();
        // Registering here lets the bus deliver StartupIQReceivedEvent to onEventBackgroundThread.
        Event.eventBus.register(this);
    }

    /**
     * When we get the StartupIQ, then we need to make sure we do the following:
     * <ul>
     *     <li>Sync our local AutoJoinCache to match the server's autoJoinList</li>
     *     <li>Close rooms we were in but are no longer in</li>
     * </ul>
     */
    public void onEventBackgroundThread(final StartupIQReceivedEvent startupIQReceivedEvent) {

        List<String> autoJoinJids = bareJids(startupIQReceivedEvent.getStartupIQ().getAutoJoinList());

        // Blocks until the store emits the current user's JIDs. Example: local [a, b, c] and
        // server [b, c, d] leave [a] after removeAll, so room a is closed.
        final List<String> existingAutoJoins = getListOfAutoJoinJids().toBlocking().first();
        // Matching is plain string equality, so the same room written in two different forms would
        // not cancel out.
        existingAutoJoins.removeAll(autoJoinJids);

        // anything left was in our existing autojoins but not in the server autojoins
        List<String> roomsThatHaventBeenLeft = new ArrayList<>(existingAutoJoins);

        // The local list is rebuilt from scratch, so the cache ends up holding exactly the
        // server's JIDs.
        autoJoinCache.clear();

        List<AutoJoinData> datas = new ArrayList<>();
        for(String autoJoinJid : autoJoinJids) {
            AutoJoinData data = AutoJoinData.newBuilder()
                    .jid(bare(autoJoinJid))
                    .group(app.getCurrentUserGroupID())
                    .userID(getJidUserId(app.getCurrentUserBareJid()))
                    .build();

            datas.add(data);
        }

        // Blocks until the insert finishes; lastOrDefault(null) keeps an empty result stream from
        // throwing.
        autoJoinCache.add(datas).toBlocking().lastOrDefault(null);

        // Close any rooms we were previously in but aren't in this time.
        for(String roomJid : roomsThatHaventBeenLeft) {
            app.closeChat(roomJid);
        }

        // Posted only after the cache has been rewritten and the stale rooms closed.
        new AutoJoinListPopulatedEvent().post();
    }

    private Observable<List<String>> getListOfAutoJoinJids() {
        int currentUserId = getJidUserId(app.getCurrentUserBareJid());
        return autoJoinCache.getAutoJoinForUserId(currentUserId)
                .map(MAP_DATAS_TO_JIDS);
    }

    /**
     * Unlike getListOfAutoJoinJids, this takes any user ID, not only the current user's.
     */
    public Observable<List<AutoJoinData>> getAll(final int userId) {
        return autoJoinCache.getAutoJoinForUserId(userId);
    }

    public Observable<List<AutoJoinPref>> getAsPrefs(final int userId) {
        return autoJoinCache.getAsPrefs(userId);
    }

    public Observable<Boolean> add(String addJid) {

        if(addJid == null) {
            // A null JID emits false without touching the store.
            return Observable.just(false);
        }

        AutoJoinData data = AutoJoinData.newBuilder()
                .group(app.getCurrentUserGroupID())
                .userID(getJidUserId(app.getCurrentUserBareJid()))
                .jid(bare(addJid))
                .build();

        return autoJoinCache.add(data);
    }

    public Observable<List<AutoJoinData>> observe() {
        return autoJoinCache.observe();
    }

    /**
     * Synchronized on this instance, which serializes it with the bulk remove below.
     */
    public synchronized Observable<Integer> clear() {
        return autoJoinCache.clear();
    }

    public boolean contains(final String jid) {
        // Blocks the caller until the store answers.
        return autoJoinCache.contains(bare(jid)).toBlocking().first();
    }

    public Observable<Boolean> remove(String jid) {
        return autoJoinCache.remove(bare(jid)).map(new Func1<Integer, Boolean>() {
            @Override public Boolean call(Integer integer) {
                // True when at least one row was removed.
                return integer > 0;
            }
        });
    }

    public Observable<Integer> size() {
        return autoJoinCache.size();
    }

    public synchronized Observable<Integer> remove(final Collection<String> jids) {
        // The bare forms of the JIDs are copied into an array for one store call; an empty
        // collection passes an empty array.
        String[] where = new String[jids.size()];

        int i = 0;
        for(String jid : jids) {
            where[i] = bare(jid);
            i++;
        }

        return autoJoinCache.remove(where);
    }

    public Observable<Boolean> isEmpty() {
        return autoJoinCache.size().map(new Func1<Integer, Boolean>() {
            @Override public Boolean call(Integer integer) {
                // True only when the stored count is exactly 0.
                return integer == 0;
            }
        });
    }
}
