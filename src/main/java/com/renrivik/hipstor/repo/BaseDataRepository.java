/*
 * Holds the query, delete, upsert and transaction helpers that the table repositories extend, each
 * bound to one BriteDatabase and one table name. Single-row and list reads open a cursor when
 * subscribed, map it with a caller-supplied function and close it before emitting. batch wraps
 * another Observable in a transaction that commits on completion or early unsubscribe and rolls
 * back on error, and chunkParameters splits long argument lists so each IN clause stays within
 * SQLite's variable limit.
 */
package com.renrivik.hipstor.repo;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.squareup.sqlbrite.BriteDatabase;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func0;
import rx.functions.Func1;

public abstract class BaseDataRepository {

    /**
     * Mutable box shared by the hooks of one batch() result, carrying the open transaction from
     * the deferred start to whichever hook ends it.
     */
    private static class TransactionHolder {
        BriteDatabase.Transaction transaction;
    }

    protected final BriteDatabase db;
    protected final String tableName;

    public BaseDataRepository(BriteDatabase db, String tableName) {
        this.db = db;
        this.tableName = tableName;
    }

    protected long upsert(ContentValues values) {
        // CONFLICT_REPLACE makes SQLite delete any row that clashes on a unique key and insert the
        // new one, so this both inserts and overwrites; the result is the new row id.
        return db.insert(tableName, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public <T> Observable<T> batch(final Observable<T> batch) {
        final TransactionHolder holder = new TransactionHolder();
        return Observable.defer(new Func0<Observable<T>>() {
            @Override
            public Observable<T> call() {
                // Opening the transaction inside defer ties it to subscription, so nothing is
                // started until the wrapped writes are about to run.
                holder.transaction = db.newTransaction();
                return batch;
            }
        }).doOnCompleted(new Action0() {
            @Override
            public void call() {
                holder.transaction.markSuccessful();
                holder.transaction.end();
                // Clearing the holder here makes the later unsubscribe hook skip its commit, so
                // the transaction is ended only once.
                holder.transaction = null;
            }
        }).doOnError(new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // Ending without markSuccessful rolls the writes back.
                holder.transaction.end();
                holder.transaction = null;
            }
        }).doOnUnsubscribe(new Action0() {
            @Override
            public void call() {
                // first() unsubscribes once the batch has emitted, before it completes: the writes
                // made by then are kept, and the transaction must not stay open.
                if (holder.transaction != null) {
                    holder.transaction.markSuccessful();
                    holder.transaction.end();
                    holder.transaction = null;
                }
            }
        });
    }

    /**
     * SQLite's default cap on ? placeholders in one statement, used as the chunk size.
     */
    private final static int SQLITE_MAX_VARIABLE_NUMBER = 999;
    // NOTE: only works for not nested where ins
    public Observable<String[]> chunkParameters(String[] jids) {
        return chunkParameters(Observable.from(jids));
    }

    public Observable<String[]> chunkParameters(List<String> list) {
        return chunkParameters(Observable.from(list));
    }
    /**
     * buffer emits lists of up to 999 items in source order, the last one holding the rest, e.g.
     * 1000 values give arrays of 999 and 1.
     */
    public Observable<String[]> chunkParameters(Observable<String> observable) {
        return observable
                .buffer(SQLITE_MAX_VARIABLE_NUMBER)
                .map(new Func1<List<String>, String[]>() {
                    @Override
                    public String[] call(List<String> list) {
                        return list.toArray(new String[list.size()]);
                    }
                });
    }

    protected <T> Observable<T> queryOneOrDefault(final Func1<Cursor, T> mapper, final String query,
                                                  final T defaultVal, final String... args) {
        return Observable.defer(new Func0<Observable<T>>() {
            @Override
            public Observable<T> call() {
                // Only the first row is mapped even when the query matches several; mapper runs
                // while the cursor is open, so it must copy what it needs before the finally
                // closes it.
                Cursor cursor = db.query(query, args);
                try {
                    if (cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        return Observable.just(mapper.call(cursor));
                    } else {
                        // With no rows the default is emitted, which the get methods pass as null.
                        return Observable.just(defaultVal);
                    }
                } finally {
                    cursor.close();
                }
            }
        });
    }

    protected <T> Observable<List<T>> query(final Func1<Cursor, T> mapper, final String query,
                                            final String... args) {
        return Observable.defer(new Func0<Observable<List<T>>>() {
            @Override
            public Observable<List<T>> call() {
                Cursor cursor = db.query(query, args);
                // Rows are read from before-first to the end by moveToNext; the list is presized
                // from getCount.
                List<T> list = new ArrayList<>(cursor.getCount());
                try {
                    while (cursor.moveToNext()) {
                        list.add(mapper.call(cursor));
                    }
                } finally {
                    cursor.close();
                }
                return Observable.just(list);
            }
        });
    }

    protected Observable<Integer> delete(
            final String tableName, final String whereClause, final String... args) {
        return Observable.defer(new Func0<Observable<Integer>>() {
            @Override
            public Observable<Integer> call() {
                // A null whereClause deletes every row, which the clear methods use.
                return Observable.just(db.delete(tableName, whereClause, args));
            }
        });
    }
}
