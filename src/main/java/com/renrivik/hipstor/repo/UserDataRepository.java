/*
 * Stores users in the users table and exposes inserts, deletes and lookups as RxJava Observables
 * over a BriteDatabase. Single-row reads go through the inherited queryOneOrDefault with a default
 * for no match. Multi-value lookups and deletes split their arguments with chunkParameters and run
 * one statement per chunk, merged by flatMap. observe, watch and getVersions are live sqlbrite
 * queries that emit again when the users table changes through this database.
 */
package com.renrivik.hipstor.repo;

import com.renrivik.hipstor.Db;
import com.renrivik.hipstor.model.UserData;
import com.renrivik.hipstor.model.VersionIDPair;
import com.squareup.sqlbrite.BriteDatabase;
import com.squareup.sqlbrite.SqlBrite;

import java.util.Collection;
import java.util.List;

import rx.Observable;
import rx.functions.Func0;
import rx.functions.Func1;

public class UserDataRepository extends BaseDataRepository {

    private static final String TABLE_NAME = "users";

    private final BriteDatabase db;

    public UserDataRepository(BriteDatabase db) {
        super(db,TABLE_NAME);
        this.db = db;
    }

    public Observable<Boolean> add(final UserData item) {
        return Observable.defer(new Func0<Observable<Boolean>>() {
            @Override public Observable<Boolean> call() {
                addSync(item);
                return Observable.just(true);
            }
        });
    }

    private long addSync(UserData item) {
        return upsert(item.toValues());
    }

    /**
     * Runs every insert inside batch(...) once subscribed and emits items.size(), the number of
     * items given, not a count of changed rows; an empty collection emits 0.
     */
    public Observable<Integer> add(final Collection<UserData> items) {

        return batch(Observable.defer(new Func0<Observable<Integer>>() {
            @Override
            public Observable<Integer> call() {
                for(UserData user : items) {
                    addSync(user);
                }
                return Observable.just(items.size());
            }
        }));
    }
    public Observable<Integer> remove(String id) {
        return delete(TABLE_NAME,  "id = ?", id);
    }

    public Observable<Integer> remove(String[] ids) {
        // An empty array returns 0 without touching the database. Otherwise each chunk becomes its
        // own deferred delete, so subscribers receive one deleted-row count per chunk; for
        // example, two chunks deleting 3 and 2 rows emit 3 and then 2, not 5.
        if (ids.length == 0) return Observable.just(0);
        return chunkParameters(ids).flatMap(new Func1<String[], Observable<Integer>>() {
            @Override public Observable<Integer> call(final String[] bufferedIds) {
                return Observable.defer(new Func0<Observable<Integer>>() {
                    @Override public Observable<Integer> call() {
                        // The clause is built for exactly bufferedIds.length values, which are
                        // then bound as the delete's arguments.
                        String where = Db.buildWhereInClause("id", bufferedIds.length);
                        return Observable.just(db.delete(TABLE_NAME, where, bufferedIds));
                    }
                });
            }
        });
    }

    public Observable<Integer> removeByJid(String jid) {
        return delete(TABLE_NAME, "jid = ?", jid);
    }

    private static final String SELECT_BY_ID = "SELECT * FROM " + TABLE_NAME
            + " WHERE id = ?";
    public Observable<UserData> get(String id) {
        return queryOneOrDefault(UserData.MAP, SELECT_BY_ID, null, id);
    }

    private static final String SELECT_ALL = "SELECT * FROM " + TABLE_NAME;
    public Observable<List<UserData>> getAll() {
        return query(UserData.MAP, SELECT_ALL);
    }

    /**
     * Each chunk of values is queried separately against the jid column. Results arrive as one list
     * per chunk rather than one merged list.
     */
    public Observable<List<UserData>> getByJid(String[] jids) {
        return chunkParameters(jids).flatMap(new Func1<String[], Observable<List<UserData>>>() {
            @Override public Observable<List<UserData>> call(String[] ids) {
                String sql = SELECT_ALL
                        + " WHERE " + Db.buildWhereInClause("jid", ids.length);
                return query(UserData.MAP, sql, ids);
            }
        });
    }

    private static final String SELECT_BY_JID = "SELECT * FROM " + TABLE_NAME
            + " WHERE jid = ?";
    public Observable<UserData> getByJid(String jid) {
        return queryOneOrDefault(UserData.MAP, SELECT_BY_JID, null, jid);
    }

    public Observable<List<UserData>> getById(Observable<Integer> ids) {
        // SQL bind arguments are strings, so the integer ids are converted before chunking; as
        // with getByJid(String[]), one list arrives per chunk.
        return chunkParameters(ids.map(new Func1<Integer, String>() {
            @Override
            public String call(Integer i) {
                return i.toString();
            }
        })).flatMap(new Func1<String[], Observable<List<UserData>>>() {
            @Override public Observable<List<UserData>> call(String[] ids) {
                String sql = SELECT_ALL
                        + " WHERE " + Db.buildWhereInClause("id", ids.length);
                return query(UserData.MAP, sql, ids);
            }
        });
    }

    /**
     * COLLATE NOCASE makes the match ignore ASCII letter case, so 'Bob' finds a row stored as
     * 'bob'.
     */
    private static final String SELECT_BY_MENTION_NAME = "SELECT * FROM "
            + TABLE_NAME
            + " WHERE mention_name"
            + " = ? COLLATE NOCASE";
    public Observable<UserData> getByMentionName(String mentionName) {
        return queryOneOrDefault(UserData.MAP, SELECT_BY_MENTION_NAME, null, mentionName);
    }

    private static final String SELECT_BY_NAME = "SELECT * FROM " + TABLE_NAME
            + " WHERE name = ?";

    public Observable<UserData> getByName(String name) {
        return queryOneOrDefault(UserData.MAP, SELECT_BY_NAME, null, name);
    }

    /**
     * sqlbrite re-runs this query and emits a fresh list each time the users table is changed
     * through this BriteDatabase.
     */
    public Observable<List<UserData>> observe() {
        return db.createQuery(TABLE_NAME, SELECT_ALL)
                .mapToList(UserData.MAP);
    }

    /**
     * Same live query as observe, but emits the raw Query so the caller chooses how to map the
     * cursor.
     */
    public Observable<SqlBrite.Query> watch() {
        return db.createQuery(TABLE_NAME, SELECT_ALL);
    }


    public Observable<Integer> clear() {
        return delete(TABLE_NAME, null);
    }

    private static final String SELECT_BY_EMAIL = "SELECT * FROM " + TABLE_NAME
            + " WHERE email = ?";
    private static final String SELECT_COUNT = "SELECT COUNT(*) FROM " + TABLE_NAME;

    /**
     * Matches on jid, not id, and passes false as the default for queryOneOrDefault.
     */
    public Observable<Boolean> contains(String jid) {
        return queryOneOrDefault(Db.EXISTS, SELECT_BY_JID, false, jid);
    }

    public Observable<UserData> getByEmail(String email) {
        return queryOneOrDefault(UserData.MAP, SELECT_BY_EMAIL, null, email);
    }

    public Observable<Integer> size() {
        return queryOneOrDefault(Db.MAP_COUNT, SELECT_COUNT, 0);
    }

    /**
     * Rows whose version is NULL are left out, so users never given a version do not appear in
     * getVersions.
     */
    private static final String SELECT_VERSIONS = "SELECT " +
            "id, " +
            "version" +
            " FROM " + TABLE_NAME +
            " WHERE version IS NOT NULL";

    public Observable<List<VersionIDPair>> getVersions() {
        return db.createQuery(TABLE_NAME, SELECT_VERSIONS).mapToList(VersionIDPair.MAP);
    }
}
