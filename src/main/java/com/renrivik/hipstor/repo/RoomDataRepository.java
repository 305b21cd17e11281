/*
 * Stores rooms in the rooms table through the base helpers: single and bulk upserts, deletes by
 * id, jid or a batch of ids, lookups by id, jid or name, and both one-shot and live queries. It
 * keeps no database field of its own and uses the protected db inherited from BaseDataRepository.
 * Bulk id deletes are split into chunks of at most 999 ids; the jid array lookup is not.
 */
package com.renrivik.hipstor.repo;

import com.renrivik.hipstor.Db;
import com.renrivik.hipstor.model.RoomData;
import com.renrivik.hipstor.model.VersionIDPair;
import com.squareup.sqlbrite.BriteDatabase;
import com.squareup.sqlbrite.SqlBrite;

import java.util.Collection;
import java.util.List;

import rx.Observable;
import rx.functions.Func0;
import rx.functions.Func1;

/**
 * Repository for CRUD operations on Room data.
 */
public class RoomDataRepository extends BaseDataRepository {

    public static final String SELECT_ALL = "SELECT * FROM rooms";
    public static final String SELECT_BY_JID = SELECT_ALL + " WHERE jid = ?";
    public static final String SELECT_BY_NAME = SELECT_ALL + " WHERE name = ?";
    public static final String SELECT_BY_ID = SELECT_ALL + " WHERE id = ?";
    public static final String SELECT_COUNT = "SELECT COUNT(*) FROM rooms";
    /**
     * Only rows that have a version, paired with their id; used by the live getVersions query.
     */
    private static final String SELECT_VERSIONS =
            "SELECT id, version FROM rooms WHERE version IS NOT NULL";

    public RoomDataRepository(BriteDatabase db) {
        super(db, "rooms");
    }

    public Observable<Boolean> add(final RoomData item) {
        return Observable.defer(new Func0<Observable<Boolean>>() {
            @Override
            public Observable<Boolean> call() {
                upsert(item.toValues());
                return Observable.just(true);
            }
        });
    }

    public Observable<Integer> add(final Collection<RoomData> items) {
        return batch(Observable.defer(new Func0<Observable<Integer>>() {
            @Override
            public Observable<Integer> call() {
                for (RoomData item : items)
                    upsert(item.toValues());
                return Observable.just(items.size());
            }
        }));
    }

    public Observable<Integer> remove(String[] ids) {
        // Short-circuit so an empty array still emits a single 0.
        if (ids.length == 0) {
            return Observable.just(0);
        }
        return chunkParameters(ids).flatMap(new Func1<String[], Observable<Integer>>() {
            @Override
            public Observable<Integer> call(final String[] ids) {
                // Deferring each chunk's delete runs it when flatMap subscribes to that chunk,
                // emitting one count per chunk, e.g. 1500 ids give counts for 999 and 501.
                return Observable.defer(new Func0<Observable<Integer>>() {
                    @Override
                    public Observable<Integer> call() {
                        String whereClause = Db.buildWhereInClause("id", ids.length);
                        int updated = db.delete("rooms", whereClause, ids);
                        return Observable.just(updated);
                    }
                });
            }
        });
    }

    public Observable<Integer> remove(int id) {
        return delete("rooms", "id = ?", Integer.toString(id));
    }

    public Observable<Integer> remove(String jid) {
        return delete("rooms", "jid = ?", jid);
    }

    public Observable<RoomData> get(String id) {
        return queryOneOrDefault(RoomData.MAP, SELECT_BY_ID, null, id);
    }

    public Observable<RoomData> getByJid(String jid) {
        return queryOneOrDefault(RoomData.MAP, SELECT_BY_JID, null, jid);
    }

    public Observable<List<RoomData>> getByJid(String[] jids) {
        // Builds the IN clause for the whole array in one statement, so callers keep jids within
        // the 999-variable limit that chunkParameters enforces elsewhere; the SQL is built when
        // this is called, the query runs on subscription.
        String whereClause = Db.buildWhereInClause("jid", jids.length);
        String sql = SELECT_ALL + " WHERE " + whereClause;
        return query(RoomData.MAP, sql, jids);
    }

    public Observable<RoomData> getByName(String name) {
        return queryOneOrDefault(RoomData.MAP, SELECT_BY_NAME, null, name);
    }

    public Observable<Integer> size() {
        return queryOneOrDefault(Db.MAP_COUNT, SELECT_COUNT, 0);
    }

    public Observable<List<RoomData>> observe() {
        return db.createQuery("rooms", SELECT_ALL).mapToList(RoomData.MAP);
    }

    public Observable<List<RoomData>> getAll() {
        return query(RoomData.MAP, SELECT_ALL);
    }

    public Observable<Integer> clear() {
        return delete("rooms", null);
    }

    public Observable<List<VersionIDPair>> getVersions() {
        // Live query: emits a fresh list on subscribe and again after every change to rooms made
        // through this BriteDatabase.
        return db.createQuery("rooms", SELECT_VERSIONS).mapToList(VersionIDPair.MAP);
    }

    public Observable<SqlBrite.Query> watch() {
        // Emits the raw SqlBrite.Query so the subscriber decides when to run it and how to map the
        // Cursor.
        return db.createQuery("rooms", SELECT_ALL);
    }
}
