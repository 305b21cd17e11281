/*
 * Reads and writes chat messages: writes, deletes and status updates target the messages table,
 * while most lookups select from chat_log, with SELECT_BY_MID and SELECT_UNMATCHED_EDITS reading
 * messages. The live queries register messages as their trigger table, so they re-run whenever
 * this BriteDatabase changes messages. Single-row reads go through the base cursor helpers and
 * emit null when nothing matches, and failUnconfirmedMessages rewrites the status of matching rows
 * in a single update.
 */
package com.renrivik.hipstor.repo;

import android.content.ContentValues;
import android.database.Cursor;

import com.renrivik.hipstor.Db;
import com.renrivik.hipstor.model.MessageData;
import com.squareup.sqlbrite.BriteDatabase;
import com.squareup.sqlbrite.QueryObservable;
import com.squareup.sqlbrite.SqlBrite;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.functions.Func0;
import rx.functions.Func1;

public class MessageDataRepository extends BaseDataRepository {

    private static final String CHAT_LOG_TABLE_NAME = "chat_log";
    private static final String SELECT_BY_CACHE_ID = "SELECT * FROM " + CHAT_LOG_TABLE_NAME +
            " WHERE id = ?";

    private static final String SELECT_BY_MID = "SELECT * FROM messages WHERE mid = ?";

    private static final String SELECT_BY_CONTEXT_JID = "SELECT * FROM " + CHAT_LOG_TABLE_NAME +
            " WHERE context_jid = ? ORDER BY micros_epoch ASC";

    private final static String SELECT_ALL = "SELECT * FROM " + CHAT_LOG_TABLE_NAME;

    /**
     * Newest message in a context by micros_epoch; rows with a null mid are skipped, so the newest
     * one that has a mid wins.
     */
    private static final String SELECT_LATEST_MESSAGE =
            "SELECT * FROM " + CHAT_LOG_TABLE_NAME +
                    " WHERE context_jid = ? AND mid IS NOT NULL" +
                    " ORDER BY micros_epoch DESC LIMIT 1";

    private static final String SELECT_LATEST_MID =
            "SELECT mid FROM " + CHAT_LOG_TABLE_NAME +
                    " WHERE context_jid = ? AND mid IS NOT NULL" +
                    " ORDER BY micros_epoch DESC LIMIT 1";

      /**
       * Finds the newest message from one sender in one context strictly older than a given time
       * whose body contains a text; getByBody wraps that text in % for the LIKE.
       */
      private static final String SELECT_EDIT_MATCH =
              "SELECT * FROM " + CHAT_LOG_TABLE_NAME +
                      " WHERE context_jid = ? AND from_jid = ? AND" +
                              " micros_epoch < ? AND body LIKE ?" +
                      " ORDER BY micros_epoch DESC LIMIT 1";

    private static final String SELECT_FIRST_MID =
        "SELECT mid FROM " + CHAT_LOG_TABLE_NAME +
            " WHERE context_jid = ? AND mid IS NOT NULL" +
            " ORDER BY micros_epoch ASC LIMIT 1";

    private static final String STATUS_IS_UNCONFIRMED = "status == 3";

    private static final String SELECT_UNMATCHED_EDITS = "SELECT * FROM messages WHERE status = 2";

    private final
    BriteDatabase db;

    public MessageDataRepository(BriteDatabase db) {
        // messages is the table the inherited upsert writes to.
        super(db, "messages");
        this.db = db;
    }

    public Observable<Boolean> add(final MessageData item) {
        return Observable.defer(new Func0<Observable<Boolean>>() {
            @Override
            public Observable<Boolean> call() {
                upsert(item.toValues());
                return Observable.just(true);
            }
        });
    }

    public Observable<Boolean> add(final Collection<MessageData> items) {
        return batch(Observable.defer(new Func0<Observable<Boolean>>() {
            @Override
            public Observable<Boolean> call() {
                for (MessageData data : items) {
                    upsert(data.toValues());
                }
                return Observable.just(true);
            }
        }));
    }

    public Observable<Integer> remove(String id) {
        return delete("messages", "id = ?", id);
    }

    public Observable<MessageData> get(String id) {
        return queryOneOrDefault(MessageData.CURSOR_MAP, SELECT_BY_CACHE_ID, null, id);
    }

    public Observable<MessageData> getByMid(String mid) {
        return queryOneOrDefault(MessageData.CURSOR_MAP, SELECT_BY_MID, null, mid);
    }

    public Observable<List<MessageData>> observe() {
        return db.createQuery("messages", SELECT_ALL).mapToList(MessageData.CURSOR_MAP);
    }

    public Observable<List<MessageData>> observe(String contextJid) {
        return observeByContextJid(contextJid).mapToList(MessageData.CURSOR_MAP);
    }

    public Observable<List<MessageData>> observe(String contextJid, int debounceMillis) {
        // debounce holds each query emission until debounceMillis pass with no newer one, so a
        // burst of writes 100 ms apart with debounceMillis 300 yields one list, mapped from the
        // last query, 300 ms after the burst ends.
        return observeByContextJid(contextJid).debounce(debounceMillis, TimeUnit.MILLISECONDS)
                .map(MessageData.QUERY_MAP);
    }

    private QueryObservable observeByContextJid(String contextJid) {
        return db.createQuery("messages", SELECT_BY_CONTEXT_JID, contextJid);
    }

    public Observable<Integer> clear() {
        return delete("messages", null);
    }

    public Observable<Integer> clear(String contextJid) {
        return delete("messages", "context_jid = ?",
                contextJid);
    }

    public Observable<String> latestMid(String contextJid) {
        // Emits null when the context has no message with a mid; otherwise the newest mid.
        return queryOneOrDefault(Db.CURSOR_SINGLE_STRING, SELECT_LATEST_MID, null, contextJid);
    }

    public Observable<String> firstMid(String contextJid) {
      // Same as latestMid but ascending, giving the oldest mid.
      return queryOneOrDefault(Db.CURSOR_SINGLE_STRING, SELECT_FIRST_MID, null, contextJid);
    }

      public Observable<MessageData> getByBody(String contextJid, String fromJid,
                                               long microsEpoch, String body) {
          // Any % or _ inside body also act as LIKE wildcards; microsEpoch is bound as a string
          // argument.
          return queryOneOrDefault(MessageData.CURSOR_MAP, SELECT_EDIT_MATCH, null,
             contextJid, fromJid, String.valueOf(microsEpoch), "%" + body + "%");
      }

    public Observable<List<MessageData>> getUnmatchedEdits() {
        return query(MessageData.CURSOR_MAP, SELECT_UNMATCHED_EDITS);
    }

    public Observable<MessageData> latest(String contextJid) {
        return queryOneOrDefault(MessageData.CURSOR_MAP, SELECT_LATEST_MESSAGE, null , contextJid);
    }

    public Observable<Cursor> observeChatLog(String contextJid) {
        // Each change to messages re-runs the query and emits a new open Cursor; nothing here
        // closes it, so the subscriber owns and must close each one.
        return db.createQuery("messages", SELECT_BY_CONTEXT_JID,
                contextJid).map(new Func1<SqlBrite.Query, Cursor>() {
            @Override
            public Cursor call(SqlBrite.Query query) {
                return query.run();
            }
        });
    }

    /** Marks all unconfirmed messages as failed.
     * @return The number of affected rows.
     */
    public Observable<Integer> failUnconfirmedMessages() {
        return Observable.defer(new Func0<Observable<Integer>>() {
            @Override
            public Observable<Integer> call() {
                ContentValues values = new ContentValues();
                // Status 0 is written into every row that matches STATUS_IS_UNCONFIRMED; the
                // update carries no bind arguments because the condition is a constant.
                values.put("status", Integer.valueOf(0));
                int updated = db.update("messages", values, STATUS_IS_UNCONFIRMED);
                return Observable.just(updated);
            }
        });
    }
}
