/*
 * Message kinds, each with a numeric code, which can be looked up from that code or from a short
 * lower-case name such as "guest_on"; anything unrecognized is treated as CHAT.
 */
package com.renrivik.model;

/**
 * Specifies the type of the message.
 */
public enum RenriVikMessageType {
    CHAT(0),
    SYSTEM(1),
    GUEST_ACCESS_ENABLED(2),
    GUEST_ACCESS_DISABLED(3),
    ROOM_TOPIC_CHANGE(4),
    FILE(5);

    private final int value;

    RenriVikMessageType(int type) {
        value = type;
    }

    public int getValue() {
        return value;
    }

    /**
     * A linear scan over values(); e.g. 4 gives ROOM_TOPIC_CHANGE and 9 gives CHAT.
     */
    public static RenriVikMessageType fromValue(int intValue) {
        for (RenriVikMessageType type : values()) {
            if (type.getValue() == intValue) {
                return type;
            }
        }
        return RenriVikMessageType.CHAT;
    }

    /**
     * Names are matched exactly and case-sensitively: "topic" maps to ROOM_TOPIC_CHANGE but
     * "Topic" maps to CHAT. A null value throws in the switch.
     */
    public static RenriVikMessageType fromValue(final String value) {
        switch (value) {
        case "chat":
            return RenriVikMessageType.CHAT;
        case "system":
            return RenriVikMessageType.SYSTEM;
        case "guest_on":
            return RenriVikMessageType.GUEST_ACCESS_ENABLED;
        case "guest_off":
            return RenriVikMessageType.GUEST_ACCESS_DISABLED;
        case "topic":
            return RenriVikMessageType.ROOM_TOPIC_CHANGE;
        case "file":
            return RenriVikMessageType.FILE;
        default:
            return RenriVikMessageType.CHAT;
        }
    }
}
