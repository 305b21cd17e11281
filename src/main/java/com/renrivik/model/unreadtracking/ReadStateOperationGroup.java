/*
 * Collects at most one pending read-state operation per bare JID, keyed in a LinkedHashMap so
 * getReadOperations returns them in first-insertion order. A mark-as-read entry only replaces a
 * stored entry that is older or is a leave-room operation, while a leave-room entry always
 * overwrites. merge adds only the JIDs this group lacks and leaves existing ones alone. The copy
 * constructor rebuilds each operation, so the copy and its source hold distinct operation objects.
 */
package com.renrivik.model.unreadtracking;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Class acts as a container to pack bulk READ_OPERATION entries, one per bare JID
 */
public class ReadStateOperationGroup {
    private Map<String, ReadStateOperation> jidOperationMap;

    public ReadStateOperationGroup() {
        jidOperationMap = new LinkedHashMap<>();
    }

    /**
     * DeepCopy constructor
     */
    public ReadStateOperationGroup(ReadStateOperationGroup group) {
        this();
        // The map copy fixes the key order; the loop below then replaces each value in place,
        // which keeps that order because put on an existing key does not move it.
        this.jidOperationMap = new LinkedHashMap<>(group.jidOperationMap);
        for (Map.Entry<String, ReadStateOperation> entry : group.jidOperationMap.entrySet()) {
            ReadStateOperation operation = entry.getValue();
            // A null message value marks a leave-room operation, so the copy is rebuilt with the
            // matching factory instead of sharing the source object.
            ReadStateOperation copy = operation.getMessageValue() == null
                    ? ReadStateOperation.createReadOperationLeaveRoom(operation.getBareJid())
                    : ReadStateOperation.createReadOperationMarkAsRead(operation.getBareJid(),
                            operation.getMessageValue().mid, operation.getMessageValue().microsEpoch);
            this.jidOperationMap.put(entry.getKey(), copy);
        }
    }

    /**
     * Will only add the new ReadStateOperation if it contains a NEWER micros value than the current one stored.
     */
    public void addMarkAsReadOperation(String bareJid, String mid, long microsEpoch) {
        ReadStateOperation addOp = ReadStateOperation.createReadOperationMarkAsRead(bareJid, mid, microsEpoch);
        if (shouldAddMarkAsRead(bareJid, microsEpoch))
            jidOperationMap.put(bareJid, addOp);
    }

    /**
     * True when the JID has no entry, when its entry is a leave-room operation, or when the stored
     * micros are strictly smaller; for example, stored 100 and new 150 replaces, but a new 100 is
     * dropped as not newer.
     */
    private boolean shouldAddMarkAsRead(String bareJid, long microsEpoch) {
        return !jidOperationMap.containsKey(bareJid) || jidOperationMap.get(bareJid).getMessageValue() == null ||
                jidOperationMap.get(bareJid).getMessageValue().microsEpoch < microsEpoch;
    }

    public void addRemoveOperation(String bareJid) {
        ReadStateOperation removeOp = ReadStateOperation.createReadOperationLeaveRoom(bareJid);
        // Overwrites any stored operation for the JID, including a newer mark-as-read.
        jidOperationMap.put(bareJid, removeOp);
    }

    public boolean isEmpty() {
        return jidOperationMap.isEmpty();
    }

    /**
     * Entries already present here win; for JIDs found only in the staged group, the same
     * operation objects are stored, not copies.
     */
    public void merge(ReadStateOperationGroup stagedOperationGroup) {
        for (Map.Entry<String, ReadStateOperation> stagedEntry : stagedOperationGroup.jidOperationMap.entrySet()) {
            if (!jidOperationMap.containsKey(stagedEntry.getKey())) {
                jidOperationMap.put(stagedEntry.getKey(), stagedEntry.getValue());
            }
        }
    }

    public ReadStateOperation[] getReadOperations() {
        return jidOperationMap.values().toArray(new ReadStateOperation[jidOperationMap.size()]);
    }

    public int size() {
        return jidOperationMap.size();
    }

    @Override
    public String toString() {
        return "ReadStateOperationGroup{" +
                "readOperations=" + Arrays.toString(getReadOperations()) +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ReadStateOperationGroup that = (ReadStateOperationGroup) o;

        // Delegates to Map.equals, so equality needs identical JID keys and relies on each
        // ReadStateOperation's own equals; entry order is ignored.
        return !(jidOperationMap != null ? !jidOperationMap.equals(that.jidOperationMap) : that.jidOperationMap != null);

    }

    @Override
    public int hashCode() {
        return jidOperationMap != null ? jidOperationMap.hashCode() : 0;
    }

}
