/*
 * Builds the list of read-state operations sent as a request body. Each add() appends an op and a
 * path, plus a message value when both mid and timestamp are given. body() returns that list for
 * serialization.
 */
package com.renrivik.http.model;

import java.util.ArrayList;
import java.util.List;

public class ReadStateRequest {
    private List<ReadStateOperation> readStateOperations;

    /**
     * count only sizes the list at the start; more adds than this still work.
     */
    public ReadStateRequest(int count) {
        this.readStateOperations = new ArrayList<>(count);
    }

    public void add(String op, String path, String mid, String timestamp) {
        ReadStateOperation.MessageValue value = null;
        // If either mid or timestamp is null, the operation is sent with a null value, not a
        // half-filled one.
        if (mid != null && timestamp != null) {
            value = new ReadStateOperation.MessageValue(mid, timestamp);
        }

        ReadStateOperation readStateOperation = new ReadStateOperation(op, path, value);
        readStateOperations.add(readStateOperation);
    }

    /**
     * Returns the internal list itself, so later add() calls show up in it.
     */
    public List<ReadStateOperation> body() {
        return readStateOperations;
    }

    public static class ReadStateOperation {
        private String op;
        private String path;
        private MessageValue value;

        public ReadStateOperation(String op, String path, MessageValue value) {
            this.op = op;
            this.path = path;
            this.value = value;
        }

        /**
         * Private, so callers can supply a value only through add().
         */
        private static class MessageValue {
            private String mid;
            private String timestamp;

            public MessageValue (String mid, String timestamp) {
                this.mid = mid;
                this.timestamp = timestamp;
            }
        }
    }
}
