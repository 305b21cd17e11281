/*
 * One pending change to read state for a single conversation, keyed by bare JID. An ADD marks a
 * message read at a microsecond timestamp, and a REMOVE drops the conversation after leaving a
 * room. Instances come only from the two static factories, so an ADD always carries a MessageValue
 * and a REMOVE never does.
 */
package com.renrivik.model.unreadtracking;

public class ReadStateOperation {
    private ReadStateOperation.OperationType operationType;
    private String bareJid;
    private MessageValue messageValue;

    /**
     * Private so the factories are the only way to build one; a non-null message value is stored
     * as a fresh copy.
     */
    private ReadStateOperation(OperationType operationType, String bareJid, MessageValue messageValue) {
        this.operationType = operationType;
        this.bareJid = bareJid;
        // copy message value
        if (messageValue != null) {
            this.messageValue = new MessageValue(messageValue);
        }
    }

    public static ReadStateOperation createReadOperationLeaveRoom(String bareJid) {
        return new ReadStateOperation(OperationType.REMOVE, bareJid, null);
    }

    public static ReadStateOperation createReadOperationMarkAsRead(String bareJid, String mid, long epochMicros) {
        MessageValue messageValue = new MessageValue(mid, epochMicros);
        return new ReadStateOperation(OperationType.ADD, bareJid, messageValue);
    }

    public MessageValue getMessageValue() {
        return messageValue;
    }

    public String getBareJid() {
        return bareJid;
    }

    public OperationType getOperationType() {
        return operationType;
    }

    /**
     * Returns the lowercase wire name, "add" or "remove", which the buffer passes into the
     * outgoing request.
     */
    public String getOperationTypeString() {
        return operationType.paramName;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ReadStateOperation that = (ReadStateOperation) o;

        if (operationType != that.operationType) return false;
        if (bareJid != null ? !bareJid.equals(that.bareJid) : that.bareJid != null) return false;
        // Operations are equal only when type, JID and message value all match, with two nulls
        // counting as a match.
        return !(messageValue != null ? !messageValue.equals(that.messageValue) : that.messageValue != null);

    }

    @Override
    public int hashCode() {
        int result = operationType != null ? operationType.hashCode() : 0;
        result = 31 * result + (bareJid != null ? bareJid.hashCode() : 0);
        result = 31 * result + (messageValue != null ? messageValue.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "ReadStateOperation{" +
                "operationType=" + operationType +
                ", bareJid='" + bareJid + '\'' +
                ", messageValue='" + messageValue + '\'' +
                '}';
    }

    /**
     * Each constant carries the string used for it in read-state requests.
     */
    public enum OperationType {
        ADD("add"),
        REMOVE("remove");

        public final String paramName;
        OperationType(String paramName) {
            this.paramName = paramName;
        }
    }
}
