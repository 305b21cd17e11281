/*
 * Stores emoticons in the emoticons table, with writes upserted through the base class and lookups
 * by group id or by shortcut. Shortcut lookups compare case-insensitively, removeByShortcut
 * compares with plain equality, and observe() re-emits the full list whenever the table changes.
 */
package com.renrivik.hipstor.repo;

import com.renrivik.hipstor.Db;
import com.renrivik.hipstor.model.EmoticonData;
import com.squareup.sqlbrite.BriteDatabase;

import java.util.Collection;
import java.util.List;

import rx.Observable;
import rx.functions.Func0;

public class EmoticonDataRepository extends BaseDataRepository {

    private static final String EMOTICON_TABLE_NAME = "emoticons";

    private static final String SELECT_ALL = "SELECT * FROM " + EMOTICON_TABLE_NAME;
    private static final String SELECT_BY_GROUP_ID = "SELECT * FROM " + EMOTICON_TABLE_NAME +
            " WHERE group_id = ?";
    private static final String SELECT_BY_SHORTCUT = "SELECT * FROM " + EMOTICON_TABLE_NAME +
            " WHERE LOWER(shortcut) = LOWER(?)";

    private final BriteDatabase db;

    public EmoticonDataRepository(BriteDatabase db) {
        super(db, EMOTICON_TABLE_NAME);
        this.db = db;
    }

    public Observable<EmoticonData> add(final EmoticonData item) {
        return Observable.defer(new Func0<Observable<EmoticonData>>() {
            @Override
            public Observable<EmoticonData> call() {
                addSync(item);
                return Observable.just(item);
            }
        });
    }

    public Observable<Integer> add(final Collection<EmoticonData> items) {
        return batch(Observable.defer(new Func0<Observable<Integer>>() {
            @Override
            public Observable<Integer> call() {
                for (EmoticonData emoticonData : items)
                    addSync(emoticonData);
                // Emits the number of items passed in, not the number of rows SQLite changed; all
                // upserts run in one batch transaction.
                return Observable.just(items.size());
            }
        }));
    }

    private long addSync(EmoticonData data) {
        return upsert(data.toValues());
    }

    public Observable<Integer> remove(int groupId) {
        return delete(EMOTICON_TABLE_NAME,
                "group_id = ?", String.valueOf(groupId));
    }

    public Observable<Integer> removeByShortcut(String shortcut) {
        // Compares with plain =, not the LOWER(...) form used by SELECT_BY_SHORTCUT, so the match
        // follows the column's collation rather than being forced case-insensitive.
        return delete(EMOTICON_TABLE_NAME,
                "shortcut = ?", shortcut);
    }

    public Observable<EmoticonData> get(int groupId) {
        // group_id may match several rows; queryOneOrDefault maps only the first, or emits null
        // when none match.
        return queryOneOrDefault(EmoticonData.MAP, SELECT_BY_GROUP_ID, null,
                String.valueOf(groupId));
    }

    public Observable<EmoticonData> getByShortcut(String shortcut) {
        return queryOneOrDefault(EmoticonData.MAP, SELECT_BY_SHORTCUT, null, shortcut);
    }

    public Observable<Boolean> contains(final String shortcut) {
        return queryOneOrDefault(Db.EXISTS, SELECT_BY_SHORTCUT, false, shortcut);
    }

    public Observable<List<EmoticonData>> observe() {
        return db.createQuery(EMOTICON_TABLE_NAME, SELECT_ALL).mapToList(EmoticonData.MAP);
    }

    public Observable<Integer> clear() {
        return delete(EMOTICON_TABLE_NAME, null);
    }
}
