/*
 * Stores groups in the groups table and disables the base upsert for it, so add() updates an
 * existing row by id in place and inserts only when no row with that id exists.
 */
package com.renrivik.hipstor.repo;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.renrivik.hipstor.model.GroupData;
import com.squareup.sqlbrite.BriteDatabase;

import java.util.List;

import rx.Observable;
import rx.functions.Func1;

public class GroupDataRepository extends BaseDataRepository {

  private static final String GROUP_TABLE_NAME = "groups";

  public static final String SELECT_BY_ID =
          "SELECT * FROM " + GROUP_TABLE_NAME + " WHERE id = ?";
  public static final String SELECT_ALL = "SELECT * FROM " + GROUP_TABLE_NAME;

  private final BriteDatabase db;

  public GroupDataRepository(BriteDatabase db) {
    super(db, GROUP_TABLE_NAME);
    this.db = db;
  }

  public Observable<Void> add(final GroupData item) {
      // The lookup runs on subscription, and its single emission, the old row or null, picks
      // between insert and update inside flatMap.
      return get(String.valueOf(item.getId()))
              .flatMap(new Func1<GroupData, Observable<Void>>() {
                  @Override
                  public Observable<Void> call(GroupData oldItem) {
                      if (oldItem == null) {
                          db.insert(tableName, item.toValues(),
                                  SQLiteDatabase.CONFLICT_REPLACE);
                      } else {
                          // Updating keeps the existing row, whereas the REPLACE path of upsert
                          // would delete it before inserting the new values.
                          db.update(tableName, item.toValues(), "id = ?",
                                  new String[]{String.valueOf(item.getId())});
                      }
                      return Observable.just((Void)null);
                  }
              });
  }

  @Override
  protected long upsert(ContentValues values) {
    // Overridden to throw so that no caller reaches the base REPLACE insert for this table; add()
    // avoids it by calling db.insert and db.update directly.
    throw new UnsupportedOperationException("Upsert should not be used on parent tables");
  }

  public Observable<Integer> remove(String id) {
      return delete(GROUP_TABLE_NAME, "id = ?", id);
  }

  public Observable<GroupData> get(String id) {
      return queryOneOrDefault(GroupData.MAP, SELECT_BY_ID, null, id);
  }

  public Observable<List<GroupData>> getAllGroups() {
      return query(GroupData.MAP, SELECT_ALL);
  }

  public Observable<Integer> clear() {
      return delete(GROUP_TABLE_NAME, null);
  }

}
