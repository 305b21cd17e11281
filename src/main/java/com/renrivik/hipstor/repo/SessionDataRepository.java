/*
 * Stores session rows in the sessions table through a BriteDatabase and exposes reads and writes
 * as RxJava Observables. Writes are wrapped in Observable.defer, so nothing touches the database
 * until subscription, and each new subscription repeats the write. Lookups go through the
 * inherited queryOneOrDefault with null as the default. Rows are found either by the active flag
 * or by a user id and group id pair.
 */
package com.renrivik.hipstor.repo;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.renrivik.hipstor.model.SessionData;
import com.squareup.sqlbrite.BriteDatabase;

import rx.Observable;
import rx.functions.Func0;

public class SessionDataRepository extends BaseDataRepository {

    public static final String SESSIONS_TABLE_NAME = "sessions";

    private final BriteDatabase db;

    public SessionDataRepository(BriteDatabase db) {
        super(db, SESSIONS_TABLE_NAME);
        this.db = db;
    }

    /**
     * CONFLICT_REPLACE makes SQLite delete any row that clashes on a unique or primary key and
     * then insert the new one, so adding an existing session overwrites it; the returned value is
     * the new row id.
     */
    @Override protected long upsert(ContentValues values) {
        return db.insert(SESSIONS_TABLE_NAME, values, SQLiteDatabase.CONFLICT_REPLACE);
    }


    public Observable<Void> add(final SessionData item) {
        return Observable.defer(new Func0<Observable<Void>>() {
            @Override public Observable<Void> call() {
                upsert(item.toValues());
                return Observable.just(null);
            }
        });
    }

    private static final String SELECT_ALL = "SELECT * FROM " + SESSIONS_TABLE_NAME;

    public Observable<SessionData> getActiveSession() {
        return queryOneOrDefault(SessionData.MAP, SELECT_ACTIVE_SESSION, null);
    }


    private static final String SELECT_ACTIVE_SESSION = SELECT_ALL + " WHERE active  = 1";
    private static final String SET_ALL_NON_ACTIVE = "UPDATE " + SESSIONS_TABLE_NAME + " SET active = 0 WHERE active = 1";

    public Observable<Integer> updateAllActiveToNonActive() {
        return Observable.defer(new Func0<Observable<Integer>>() {
            @Override
            public Observable<Integer> call() {
                final ContentValues values = new ContentValues(1);
                values.put("active", 0);
                return Observable.just(db.update(SESSIONS_TABLE_NAME, values, "active = ?", "1"));
            }
        });
    }

    public Observable<Integer> clear() {
        return super.delete(SESSIONS_TABLE_NAME, null);
    }


    /**
     * Single-id deletes are refused; use the two-argument form, which matches on both user_id and
     * group_id.
     */
    protected int delete(String value){
        throw new UnsupportedOperationException("Cannot call delete with a single id!");
    }

    protected int delete(String userId, String groupId) {
        return db.delete(SESSIONS_TABLE_NAME,
                "user_id = ? AND group_id= ?",
                userId,
                groupId
        );
    }


    private static final String SELECT_BY_GROUP_AND_USER = SELECT_ALL
            + " WHERE user_id  = ?"
            + " AND group_id = ?";

    public Observable<SessionData> get(String userId, String groupId) {
        return queryOneOrDefault(SessionData.MAP, SELECT_BY_GROUP_AND_USER, null, userId, groupId);

    }

}
