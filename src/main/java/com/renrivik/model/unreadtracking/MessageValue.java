/*
 * Immutable pair of a message id and a timestamp in microseconds since the epoch, used as the read
 * marker stored per conversation, with equality and hashing over both fields.
 */
package com.renrivik.model.unreadtracking;

public class MessageValue {
    public final String mid;
    public final long microsEpoch;

    public MessageValue(String mid, long microsEpoch) {
        this.mid = mid;
        this.microsEpoch = microsEpoch;
    }

    /**
     * Copy constructor used by ReadStateOperation and the buffer so that the values they store are
     * distinct objects from the ones passed in.
     */
    public MessageValue(MessageValue copy) {
        this.mid = copy.mid;
        this.microsEpoch = copy.microsEpoch;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        MessageValue that = (MessageValue) o;

        if (microsEpoch != that.microsEpoch) return false;
        return !(mid != null ? !mid.equals(that.mid) : that.mid != null);

    }

    @Override
    public int hashCode() {
        int result = mid != null ? mid.hashCode() : 0;
        // Folds the 64-bit timestamp into an int by XORing its high and low halves, the same
        // result as Long.hashCode.
        result = 31 * result + (int) (microsEpoch ^ (microsEpoch >>> 32));
        return result;
    }

    @Override
    public String toString() {
        return "MessageValue{" +
                "mid='" + mid + '\'' +
                ", microsEpoch=" + microsEpoch +
                '}';
    }
}
