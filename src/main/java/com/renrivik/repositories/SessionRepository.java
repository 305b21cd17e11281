/*
 * Stores and reads chat sessions through the Hipstor session store, converting between
 * RenriVikSession and its stored form with SessionDataMapper on every write and read. Lookups,
 * clearing and the active-session query go straight to the store and map results back.
 * setActiveSession chains three steps in a fixed order: reset the active flag across stored
 * sessions, add the session as active, then emit it. The whole chain is handed to the store's
 * batch call.
 */
package com.renrivik.repositories;

import com.renrivik.hipstor.Hipstor;
import com.renrivik.model.RenriVikSession;
import com.renrivik.model.SessionDataMapper;
import com.renrivik.pref.RenriVikPrefs;

import rx.Observable;
import rx.functions.Func1;

public class SessionRepository {

    private final Hipstor cache;
    private final RenriVikPrefs prefs;
    private final SessionDataMapper dataMapper;

    public SessionRepository(Hipstor cache, RenriVikPrefs prefs, SessionDataMapper SessionDataMapper) {
        this.prefs = prefs;
        this.cache = cache;
        this.dataMapper = SessionDataMapper;
    }

    public Observable<Void> add(final RenriVikSession session) {
        return cache.sessions().add(dataMapper.toData(session));
    }

    /**
     * Both ids become strings for the store key, so account 3 and session 7 look up "3" and "7".
     */
    public Observable<RenriVikSession> getSession(int accountId, int sessionId) {
        return cache.sessions().get(
                String.valueOf(accountId),
                String.valueOf(sessionId))
                .map(dataMapper.MAP_FROM_DATA);
    }

    public Observable<Integer> clear() {
        return cache.sessions().clear();
    }

    public Observable<RenriVikSession> getActiveSession() {
        return cache.sessions().getActiveSession().map(dataMapper.MAP_FROM_DATA);
    }

    public Observable<RenriVikSession> setActiveSession(RenriVikSession session) {
        // The caller's session is not changed; a copy with the active flag set is what gets stored
        // and emitted.
        final RenriVikSession activeSession = RenriVikSession.newBuilder(session).isActive(true).build();
        // The add runs inside flatMap, so it starts only after updateAllActiveToNonActive emits a
        // count, and it runs once for each count emitted. The final session is emitted only if add
        // itself emits an item.
        Observable<RenriVikSession> updateActiveSession = cache.sessions().updateAllActiveToNonActive()
            .flatMap(new Func1<Integer, Observable<Void>>() {
                @Override
                public Observable<Void> call(Integer integer) {
                    return add(activeSession);
                }
            })
            .flatMap(new Func1<Void, Observable<RenriVikSession>>() {
                @Override public Observable<RenriVikSession> call(Void aVoid) {
                    return Observable.just(activeSession);
                }
            });

        return cache.sessions().batch(updateActiveSession);
    }
}
