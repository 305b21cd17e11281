/*
 * Declares the message store: adding and removing RenriVikMessage items, and reading one
 * conversation by jid as rx Observables, as a Cursor, a list capped by limit, the first or latest
 * mid, or the latest message.
 */
package com.renrivik.repositories;

import android.database.Cursor;

import com.renrivik.model.RenriVikMessage;

import java.util.List;

import rx.Observable;

public interface MessageRepository {
    Observable<Boolean> addItems(List<RenriVikMessage> existingItems);

    Observable<Boolean> addItem(RenriVikMessage item);

    void remove(RenriVikMessage message);

    Observable<Cursor> observeCursor(String jid);

    Observable<List<RenriVikMessage>> observe(String jid, int limit);

    Observable<String> latestMid(String jid);

    Observable<String> firstMid(String jid);

    Observable<RenriVikMessage> latestMessage(String jid);

    Observable<RenriVikMessage> getByCacheId(String mid);

    Observable<Integer> clear(String jid);
}
