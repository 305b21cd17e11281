/*
 * Stores auto-join entries in the autojoin table, keyed by jid and grouped by user id, on top of
 * the cursor, delete and transaction helpers of BaseDataRepository. Writes go through upsert with
 * conflict replace, bulk adds share one transaction through batch, and bulk removes are split into
 * chunks of at most 999 jids. Reads and writes run only when subscribed, while observe() stays
 * live and emits a fresh list whenever the table changes through the same BriteDatabase.
 */
package com.renrivik.hipstor.repo;

import com.renrivik.hipstor.Db;
import com.renrivik.hipstor.model.AutoJoinData;
import com.renrivik.hipstor.model.AutoJoinPref;
import com.squareup.sqlbrite.BriteDatabase;

import java.util.Collection;
import java.util.List;

import rx.Observable;
import rx.functions.Func0;
import rx.functions.Func1;

public class AutoJoinDataRepository extends BaseDataRepository {

    private static final String TABLE_AUTOJOIN = "autojoin";

    private static final String DELETE_BY_JID = "jid = ?";
    private static final String DELETE_BY_GROUP_ID_AND_USER = "group_id = ? AND user_id = ?";

    private static final String SELECT_COUNT = "SELECT COUNT(*) FROM " + TABLE_AUTOJOIN;
    /**
     * Shared by SELECT_ALL and SELECT_BY_USER_ID so both lists come back in rowid order rather
     * than in whatever order SQLite picks.
     */
    private static final String ORDER_BY_ROWID = " ORDER BY rowid";
    private static final String SELECT_ALL = "SELECT * FROM " + TABLE_AUTOJOIN +
            ORDER_BY_ROWID;

    private static final String SELECT_BY_JID = "SELECT * FROM " + TABLE_AUTOJOIN +
            " WHERE jid = ?";
    private static final String SELECT_BY_USER_ID = "SELECT * FROM " + TABLE_AUTOJOIN +
            " WHERE user_id = ?" +
            ORDER_BY_ROWID;


    /**
     * COALESCE prefers the users row's name and falls back to the rooms row's name: a jid found
     * only in rooms gets the room name, and a jid in neither table still appears, with a null
     * name, because both joins are LEFT.
     */
    private final static String SELECT_AS_PREFS_BY_USER_ID =

            "SELECT a.jid, COALESCE(u.name, r.name) as 'name' FROM " +
                "autojoin a " +
                " LEFT JOIN users u ON u.jid = a.jid" +
                " LEFT JOIN rooms r ON r.jid = a.jid " +
             " WHERE user_id = ?" +
             " ORDER BY a.rowid";

    private final
    BriteDatabase db;

    public AutoJoinDataRepository(BriteDatabase db) {
        super(db, TABLE_AUTOJOIN);
        this.db = db;
    }

    public Observable<Boolean> add(final AutoJoinData item) {
        return Observable.defer(new Func0<Observable<Boolean>>() {
            @Override
            public Observable<Boolean> call() {
                addSync(item);
                return Observable.just(true);
            }
        });
    }

    private long addSync(AutoJoinData data) {
        return upsert(data.toValues());
    }

    public Observable<Boolean> add(final Collection<AutoJoinData> items) {
        // Wrapping the loop in batch makes every upsert share one transaction, so a failure part
        // way ends it without markSuccessful and none of the items are kept.
        return batch(Observable.defer(new Func0<Observable<Boolean>>() {
            @Override
            public Observable<Boolean> call() {
                for (AutoJoinData data : items)
                     addSync(data);
                return Observable.just(true);
            }
        }));
    }

    public Observable<Integer> remove(String jid) {
        return delete(TABLE_AUTOJOIN, DELETE_BY_JID, jid);
    }

    public Observable<Integer> remove(String groupId, int userId) {
        return delete(TABLE_AUTOJOIN, DELETE_BY_GROUP_ID_AND_USER, groupId,
                Integer.toString(userId));
    }

    public Observable<AutoJoinData> get(String jid) {
        return queryOneOrDefault(AutoJoinData.MAP, SELECT_BY_JID, null, jid);
    }

    public Observable<List<AutoJoinPref>> getAsPrefs(int userId) {
        return query(AutoJoinPref.MAP, SELECT_AS_PREFS_BY_USER_ID, Integer.toString(userId));
    }

    public Observable<List<AutoJoinData>> getAutoJoinForUserId(int userId) {
        return query(AutoJoinData.MAP, SELECT_BY_USER_ID, Integer.toString(userId));
    }

    public Observable<Integer> remove(String[] jids) {
        // Each chunk holds at most 999 jids and runs its own DELETE, so one count is emitted per
        // chunk: 2500 jids give three deletes of 999, 999 and 502 and three Integers that the
        // caller adds up if it needs a total.
        return chunkParameters(jids).flatMap(new Func1<String[], Observable<Integer>>() {
            @Override
            public Observable<Integer> call(String[] bufferedParams) {
                String whereClause = Db.buildWhereInClause("jid", bufferedParams.length);
                int updated = db.delete(TABLE_AUTOJOIN, whereClause, bufferedParams);
                return Observable.just(updated);
            }
        });
    }

    public Observable<List<AutoJoinData>> observe() {
        return db.createQuery(TABLE_AUTOJOIN, SELECT_ALL).mapToList(AutoJoinData.MAP);
    }

    public Observable<Integer> clear() {
        return delete(TABLE_AUTOJOIN, null);
    }

    public Observable<Boolean> contains(String jid) {
        // Emits false when SELECT_BY_JID returns no row; otherwise Db.EXISTS maps the first row.
        return queryOneOrDefault(Db.EXISTS, SELECT_BY_JID, false, jid);
    }

    public Observable<Integer> size() {
        return queryOneOrDefault(Db.MAP_COUNT, SELECT_COUNT, 0);
    }
}
