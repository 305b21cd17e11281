/*
 * Shared base for the room and user cache syncs: it holds retry and cancellation state, the
 * completion callback, a randomized backoff delay, and helpers that ask the XMPP service for
 * server hashes. Subclasses report through onSyncSuccess or onSyncFailure, which call the callback
 * first and then reset the state for the next run.
 */
package com.renrivik.api;

import com.renrivik.hipstor.model.VersionIDPair;
import com.renrivik.xmpp.RenriVikXmppService;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.apache.commons.lang3.StringUtils;

public abstract class CacheSyncable implements Syncable {

    protected int previousInterval;
    protected boolean didWeEverReceiveA200;
    protected boolean isCancelled;
    protected boolean isReconnection = false;
    protected int numOfSyncAttempts = 1;
    protected CacheSyncService.CacheSyncServiceCallback callback;
    private final RenriVikXmppService xmppService;

    public CacheSyncable(RenriVikXmppService xmppService) {
        this.xmppService = xmppService;
    }

    /**
     * The callback runs before the reset, so it still sees this run's fields. setCallback must be
     * called first, or this throws NullPointerException.
     */
    protected void onSyncSuccess() {
        callback.onSuccess();

        numOfSyncAttempts = 1;
        didWeEverReceiveA200 = false;
        isReconnection = false;
        previousInterval = 0;
        isCancelled = false;
    }

    protected void onSyncFailure() {
        callback.onError();

        numOfSyncAttempts = 1;
        didWeEverReceiveA200 = false;
        isReconnection = false;
        previousInterval = 0;
        isCancelled = false;
    }

    @Override
    public void cancel() {
        isCancelled = true;
    }

    protected abstract void logCancellation();

    @Override
    public void setCallback(CacheSyncService.CacheSyncServiceCallback callback) {
        this.callback = callback;
    }

    protected String getLatestServerUserHash() {
        return xmppService.requestUserHash();
    }

    protected String getLatestServerRoomHash() {
        return xmppService.requestRoomHash();
    }

    /**
     * Returns a delay from 1000 ms up to three times previousInterval, capped at 15000 ms. With
     * previousInterval 0 it becomes 1000, nextInt(2001) yields 0 to 2000, and adding 1000 gives
     * 1000 to 3000 ms. previousInterval is read here but not updated.
     */
    protected int getWaitIntervalInMilliSeconds() {

        Random random = new Random();

        if(previousInterval == 0) {
            previousInterval = 1000;
        }
        return Math.min(15000, random.nextInt(previousInterval * 3 - 1000 + 1) + 1000);
    }

    /**
     * Maps decimal id strings to versions, skipping pairs with id 0 or an empty or null version; a
     * repeated id keeps the last version seen.
     */
    public static Map<String, String> createVersionIdMap(final Collection<VersionIDPair> versionIDPairs) {

        final Map<String, String> versionIdMap = new HashMap<>(versionIDPairs.size());
        for (VersionIDPair versionIDPair : versionIDPairs) {
            if (versionIDPair.id != 0 && StringUtils.isNotEmpty(versionIDPair.version)) {
                versionIdMap.put(Integer.toString(versionIDPair.id), versionIDPair.version);
            }
        }
        return versionIdMap;
    }

}
