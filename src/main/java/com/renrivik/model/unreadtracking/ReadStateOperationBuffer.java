/*
 * Collects read-state changes and sends them in batches, keeping at most one operation per bare
 * JID. New operations go into the current map, and stage() moves that whole map into staged so
 * getRequest() can build a request from it. After the request, complete() applies the staged
 * operations to a copy of the known read state, or rollback() returns them to current without
 * overwriting newer ones. Insertion-ordered maps keep request entries in the order JIDs first
 * entered the map. Read-state items from the server can prune operations whose timestamps they
 * already cover.
 */
package com.renrivik.model.unreadtracking;

import com.atlassian.android.core.logging.Sawyer;
import com.renrivik.http.model.ReadStateRequest;
import com.renrivik.http.model.readstate.ReadStateItems;
import com.renrivik.util.time.EpochTimeUtility;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ReadStateOperationBuffer {
    private static final String TAG = ReadStateOperationBuffer.class.getSimpleName();

    /**
     * Operations not yet sent, keyed by bare JID; a later put for a JID replaces its operation but
     * keeps its original position.
     */
    private Map<String, ReadStateOperation> currentOperations = new LinkedHashMap<>();
    /**
     * Operations taken by the last stage() call, waiting for complete() or rollback().
     */
    private Map<String, ReadStateOperation> stagedOperations = new LinkedHashMap<>();

    public void addMarkAsReadOperation(String bareJid, String mid, long epochMicros) {
        ReadStateOperation markAsReadOperation = ReadStateOperation.createReadOperationMarkAsRead(bareJid, mid, epochMicros);
        // The operation is stored only if it is newer. For example, with an ADD at 2000 already
        // current, an ADD at 1500 is dropped and one at 2500 replaces it.
        if (shouldAddMarkAsRead(bareJid, epochMicros)) {
            currentOperations.put(bareJid, markAsReadOperation);
        }
    }

    private boolean shouldAddMarkAsRead(String bareJid, long epochMicros) {
        // True when nothing is pending for the JID, when a REMOVE with no message value is
        // pending, or when the new timestamp is strictly later; an equal timestamp keeps the
        // existing entry.
        return !currentOperations.containsKey(bareJid)
                || currentOperations.get(bareJid).getMessageValue() == null
                || currentOperations.get(bareJid).getMessageValue().microsEpoch < epochMicros;
    }

    public void addRemoveOperation(String bareJid) {
        ReadStateOperation removeOperation = ReadStateOperation.createReadOperationLeaveRoom(bareJid);
        // A REMOVE always replaces whatever is pending for the JID, even a later mark-as-read.
        currentOperations.put(bareJid, removeOperation);
    }

    public void stage() {
        // Hands over the current map itself rather than a copy, then starts a fresh current map,
        // so operations added while a request is in flight stay out of the staged batch; whatever
        // was staged before is replaced.
        stagedOperations = currentOperations;
        currentOperations = new LinkedHashMap<>();
    }

    public void rollback() {
        // A staged operation goes back into current only for a JID that got no newer operation
        // since staging, so the later change wins. For example, a staged ADD for a JID with a
        // current REMOVE leaves the REMOVE, and restored entries go to the end of the order.
        for (Map.Entry<String, ReadStateOperation> op : stagedOperations.entrySet()) {
            if (!currentOperations.containsKey(op.getKey())) {
                currentOperations.put(op.getKey(), op.getValue());
            }
        }
        stagedOperations.clear();
    }

    /**
     * Copies readState, then applies the staged batch to the copy: REMOVE deletes the JID and ADD
     * sets its message value. It then drops current operations the result already matches and
     * empties staged. readState must be non-null with non-null values, since each one goes through
     * the copy constructor.
     */
    public Map<String, MessageValue> complete(Map<String, MessageValue> readState) {
        // Do the best job we can not to alter the original data set, return a new one instead without modifying the original one
        Map<String, MessageValue> returnedReadState = new HashMap<>(readState.size());

        // Copy every entry
        for (Map.Entry<String, MessageValue> entry : readState.entrySet()) {
            MessageValue copiedMessage = new MessageValue(entry.getValue());
            returnedReadState.put(entry.getKey(), copiedMessage);
        }

        addCompletedOperationsToMap(returnedReadState);
        removeStaleOperationsFromCurrent(returnedReadState);
        stagedOperations.clear();
        return returnedReadState;
    }

    private void addCompletedOperationsToMap(Map<String, MessageValue> newReadState) {
        for (ReadStateOperation op : stagedOperations.values()) {
            if (op.getOperationType() == ReadStateOperation.OperationType.REMOVE) {
                newReadState.remove(op.getBareJid());
                Sawyer.d(TAG, "Removing from (local) read state - %s", op.getBareJid());
            } else {
                // ADD operations always carry a message value, so reading its mid cannot hit null;
                // the operation's own MessageValue object goes into the result.
                newReadState.put(op.getBareJid(), op.getMessageValue());
                Sawyer.d(TAG, "Adding to (local) read state - %s,%s", op.getBareJid(), op.getMessageValue().mid);
            }
        }
    }

    private void removeStaleOperationsFromCurrent(Map<String, MessageValue> newReadState) {
        // Loops over an array snapshot, so removing from currentOperations inside the loop does
        // not disturb the iteration.
        for (ReadStateOperation op : getCurrentReadOperations()) {
            MessageValue msgVal = newReadState.get(op.getBareJid());
            // A current ADD whose mid equals the result's mid for that JID would change nothing
            // and is dropped; REMOVE operations, having no message value, are kept.
            if (msgVal != null && op.getMessageValue() != null && msgVal.mid.equals(op.getMessageValue().mid)) {
                Sawyer.d(TAG, "Duplicate mid found (%s)... removing!", op.getMessageValue().mid);
                currentOperations.remove(op.getBareJid());
            }
        }
    }

    /**
     * Drops pending ADD operations, in both current and staged, whose timestamp is at or before
     * the server item's timestamp for that JID. A null or empty item list changes nothing.
     */
    public void clearStaleOperations(ReadStateItems items) {
        if (items.getItems() == null || items.getItems().isEmpty()) {
            return;
        }

        for (ReadStateItems.ReadStateItem item : items.getItems()) {
            String bareJid = item.getJid();
            if (hasStaleOperation(currentOperations, item)) {
                currentOperations.remove(bareJid);
            }
            if (hasStaleOperation(stagedOperations, item)) {
                stagedOperations.remove(bareJid);
            }
        }
    }

    /**
     * Package-private snapshot of the current operations in insertion order.
     */
    ReadStateOperation[] getCurrentReadOperations() {
        return currentOperations.values().toArray(new ReadStateOperation[currentOperations.size()]);
    }

    public int numberOfCurrentOperations() {
        return currentOperations.size();
    }

    public int numberOfStagedOperations() {
        return stagedOperations.size();
    }

    public boolean isEmpty() {
        return currentOperations.isEmpty();
    }

    public List<ReadStateRequest.ReadStateOperation> getRequest() {
        // Built from the staged batch only, so stage() must run first to include anything. Each
        // JID gets a "/" prefix, microseconds are converted by getSecondsEpochWithMicros, and
        // REMOVE entries send a null mid and timestamp.
        ReadStateRequest request = new ReadStateRequest(stagedOperations.size());
        for (ReadStateOperation op : stagedOperations.values()) {
            final MessageValue msgValue = op.getMessageValue();
            String mid = null;
            String timestamp = null;

            if (msgValue != null) {
                mid = msgValue.mid;
                timestamp = EpochTimeUtility.getSecondsEpochWithMicros(msgValue.microsEpoch);
            }
            String jid = "/" + op.getBareJid();
            request.add(op.getOperationTypeString(), jid, mid, timestamp);
        }

        return request.body();
    }

    public boolean hasCurrentOperations() {
        return !this.currentOperations.isEmpty();
    }

    @Override
    public String toString() {
        return "ReadStateOperationBuffer{" +
                "currentOperations=" + currentOperations +
                ", stagedOperations=" + stagedOperations +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ReadStateOperationBuffer that = (ReadStateOperationBuffer) o;

        // Equality and hashing look only at current operations; staged operations are ignored.
        return !(currentOperations != null ? !currentOperations.equals(that.currentOperations) : that.currentOperations != null);

    }

    @Override
    public int hashCode() {
        return currentOperations != null ? currentOperations.hashCode() : 0;
    }

    private static boolean hasStaleOperation(Map<String, ReadStateOperation> operations, ReadStateItems.ReadStateItem readStateItem) {
        return operations.containsKey(readStateItem.getJid()) && isStaleOperation(operations.get(readStateItem.getJid()), readStateItem);
    }

    private static boolean isStaleOperation(ReadStateOperation operation, ReadStateItems.ReadStateItem readStateItem) {
        // A REMOVE is never stale. An ADD is stale when its timestamp is not later than the
        // item's, so an operation at 1000 against an item at 1000 is stale and one at 1001 is not.
        if (operation.getOperationType() == ReadStateOperation.OperationType.REMOVE) {
            return false;
        }
        long timestamp = EpochTimeUtility.getMicrosEpoch(readStateItem.getTimestamp());
        long microsEpoch = operation.getMessageValue().microsEpoch;
        return microsEpoch <= timestamp;
    }
}
