/*
 * Holds one user's presence: a status type, optional free text, idle time and a mobile flag, and
 * turns them into a display label. Instances are immutable and travel between Android components
 * as Parcelables; writeToParcel and the Parcel constructor must keep the same field order. equals
 * and hashCode compare only idle time, type and text.
 */
package com.renrivik.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.apache.commons.lang3.StringUtils;

public class UserStatus implements Parcelable {

    private final int userId;
    private final StatusType statusType;
    private final String statusText;
    private final long idleSeconds;
    private final boolean isMobile;

    public UserStatus(int userId,
                      StatusType statusType, String statusText,
                      long idleSeconds,
                      boolean isMobile) {

        this.userId = userId;
        this.statusType = statusType;
        this.statusText = statusText;
        this.idleSeconds = idleSeconds;
        this.isMobile = isMobile;
    }

    /**
     * Blank text, zero idle time and not mobile, so getAvailabilityText yields "Offline".
     */
    public static UserStatus createOffline(int userId) {
        return new UserStatus(userId, StatusType.OFFLINE, "", 0L, false);
    }

    public String getStatusText() {
        return statusText;
    }

    public StatusType getStatusType() {
        return statusType;
    }

    public long getIdleSeconds() {
        return idleSeconds;
    }

    public String getAvailabilityText() {
        String availability;
        // Non-blank custom text always wins over the type label; empty or whitespace-only text
        // falls through to the switch.
        if (StringUtils.isNotBlank(statusText)) {
            availability = statusText;
        } else {
            switch (statusType) {
                case AWAY:
                    availability = "Away";
                    break;
                case DND:
                    availability = "Do not disturb";
                    break;
                case AVAILABLE:
                    availability = "Available";
                    break;
                // OFFLINE reaches here; a mobile user with no text shows "Mobile" instead of
                // "Offline".
                default:
                    availability = isMobile ? "Mobile" : "Offline";
                    break;
            }
        }
        return availability;
    }

    public enum StatusType {

        OFFLINE(0), AVAILABLE(1), AWAY(2), DND(3);

        private final int value;

        private StatusType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Looks up by the numeric value, not the ordinal; an unknown number such as 7 maps to
         * OFFLINE instead of failing.
         */
        public static StatusType fromValue(int value) {
            for (StatusType type : StatusType.values()) {
                if (type.getValue() == value) {
                    return type;
                }
            }
            return OFFLINE;
        }
    }

    @Override
    public String toString() {
        return "UserStatus{" +
                "idleSeconds=" + idleSeconds +
                ", statusType=" + statusType +
                ", statusText='" + statusText + '\'' +
                '}';
    }

    public boolean isMobile() {
        return isMobile;
    }

    /**
     * userId and isMobile are not compared, so statuses of two different users with equal type,
     * text and idle time are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        UserStatus that = (UserStatus) o;

        if (idleSeconds != that.idleSeconds) return false;
        if (statusType != that.statusType) return false;
        return !(statusText != null ? !statusText.equals(that.statusText) : that.statusText != null);

    }

    @Override
    public int hashCode() {
        // Folds the 64-bit idle time into an int by XOR of its two halves; idleSeconds 5 gives 5,
        // then 31 * 5 plus the type's hash.
        int result = (int) (idleSeconds ^ (idleSeconds >>> 32));
        result = 31 * result + statusType.hashCode();
        result = 31 * result + (statusText != null ? statusText.hashCode() : 0);
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // Write order is userId, idleSeconds, status type, text, mobile flag; the Parcel
        // constructor reads in exactly this order, and changing one side alone corrupts every
        // field after it.
        dest.writeInt(this.userId);
        dest.writeLong(this.idleSeconds);
        // Stores the enum ordinal, with -1 for a null type, which the reader turns back into null.
        dest.writeInt(this.statusType == null ? -1 : this.statusType.ordinal());
        dest.writeString(this.statusText);
        dest.writeByte(isMobile ? (byte) 1 : (byte) 0);
    }

    protected UserStatus(Parcel in) {

        this.userId = in.readInt();
        this.idleSeconds = in.readLong();
        int tmpStatusType = in.readInt();
        // Indexes values() by ordinal, so it matches the writer only while both use the same enum
        // declaration order.
        this.statusType = tmpStatusType == -1 ? null : StatusType.values()[tmpStatusType];
        this.statusText = in.readString();
        this.isMobile = in.readByte() != 0;
    }

    public static final Parcelable.Creator<UserStatus> CREATOR = new Parcelable.Creator<UserStatus>() {

        @Override
        public UserStatus createFromParcel(Parcel source) {

            return new UserStatus(source);
        }

        @Override
        public UserStatus[] newArray(int size) {

            return new UserStatus[size];
        }
    };
}
