/*
 * Immutable notification record that is built through a Builder and can be written to and read
 * from an Android Parcel. post wraps the notification in a creation event and posts that event.
 * The type enum carries the lowercase string form used for lookup and toString, while parceling
 * stores the enum's ordinal instead.
 */
package com.renrivik.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.renrivik.events.RenriVikNotificationCreatedEvent;

public class RenriVikNotification implements Parcelable {
    /**
     * Each constant maps to a string form; DEBUG's string is "system", not its name.
     */
    public enum NotificationType {

        ROOM_INVITE("room_invite"),
        MESSAGE("message"),
        FAILED_MESSAGE("failed_message"),
        MENTION("mention"),
        OTO_MESSAGE("oto_message"),
        OTO_CALL("oto_call"),
        OTO_CALL_HANGUP("oto_call_hangup"),
        TEST("test"),
        DEBUG("system");

        NotificationType(String s) {
            this.textValue = s;
        }

        String textValue;

        @Override
        public String toString() {
            return textValue;
        }

        /**
         * Case-insensitive lookup by string form, so "Mention" yields MENTION; an unknown or null
         * name throws IllegalArgumentException rather than returning null.
         */
        public static NotificationType forName(String typeName) {
            for (NotificationType t : values()) {
                if (t.textValue.equalsIgnoreCase(typeName)) {
                    return t;
                }
            }

            final String errorMsg = String.format("Did not recognize typeValue of %s", typeName);
            throw new IllegalArgumentException(errorMsg);
        }
    }

    /**
     * Fields are package-visible as well as exposed through getters; none are checked, so any of
     * them may be null.
     */
    final NotificationType notificationType;
    final String ticker;
    final String title;
    final String body;
    final String contextJid;
    final String senderId;

    private RenriVikNotification(Builder builder) {
        notificationType = builder.notificationType;
        ticker = builder.ticker;
        title = builder.title;
        body = builder.body;
        contextJid = builder.contextJid;
        senderId = builder.senderId;
    }

    public void post() {
        new RenriVikNotificationCreatedEvent(this).post();
    }

    public NotificationType getNotificationType() {
        return notificationType;
    }

    public String getTicker() {
        return ticker;
    }

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }

    public String getContextJid() {
        return contextJid;
    }

    public String getSenderId() {
        return senderId;
    }

    public static Builder newBuilder(final String contextJid) {
        return new Builder(contextJid);
    }

    /**
     * Copies every field of an existing notification so that a variant can be built without
     * changing the original.
     */
    public static Builder newBuilder(final RenriVikNotification notification) {
        Builder newBuilder = new Builder(notification.contextJid);
        newBuilder.notificationType = notification.notificationType;
        newBuilder.ticker = notification.ticker;
        newBuilder.title = notification.title;
        newBuilder.body = notification.body;
        newBuilder.contextJid = notification.contextJid;
        newBuilder.senderId = notification.senderId;
        return newBuilder;
    }

    public static final class Builder {

        private NotificationType notificationType;
        private String ticker;
        private String title;
        private String body;
        private String contextJid;
        private String senderId;

        /**
         * The context JID is fixed when the builder is created, and no setter exists for it.
         */
        private Builder(final String contextJid) {
            this.contextJid = contextJid;
        }

        public Builder notificationType(final NotificationType notificationType) {
            this.notificationType = notificationType;
            return this;
        }

        public Builder ticker(final String ticker) {
            this.ticker = ticker;
            return this;
        }

        public Builder title(final String title) {
            this.title = title;
            return this;
        }

        public Builder body(final String body) {
            this.body =  body;
            return this;
        }

        public Builder senderId(final String senderId) {
            this.senderId = senderId;
            return this;
        }

        public RenriVikNotification build() {
            return new RenriVikNotification(this);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null type is written as -1 so the reading constructor can restore null; the field
        // order here must match the read order in the Parcel constructor.
        dest.writeInt(this.notificationType == null ? -1 : this.notificationType.ordinal());
        dest.writeString(this.ticker);
        dest.writeString(this.title);
        dest.writeString(this.body);
        dest.writeString(this.contextJid);
        dest.writeString(this.senderId);
    }

    protected RenriVikNotification(Parcel in) {
        int tmpNotificationType = in.readInt();
        // Relies on ordinals, so reordering or removing enum constants changes which type a stored
        // value decodes to; for example, 2 is FAILED_MESSAGE only while it is the third constant.
        this.notificationType = tmpNotificationType == -1 ? null : NotificationType.values()[tmpNotificationType];
        this.ticker = in.readString();
        this.title = in.readString();
        this.body = in.readString();
        this.contextJid = in.readString();
        this.senderId = in.readString();
    }

    /**
     * Required by Parcelable to recreate instances, and arrays of them, from parcels.
     */
    public static final Parcelable.Creator<RenriVikNotification> CREATOR = new Parcelable.Creator<RenriVikNotification>() {
        @Override
        public RenriVikNotification createFromParcel(Parcel source) {
            return new RenriVikNotification(source);
        }

        @Override
        public RenriVikNotification[] newArray(int size) {
            return new RenriVikNotification[size];
        }
    };
}
