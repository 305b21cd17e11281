package com.renrivik.model;

/**
 * The status of the message indicating whether persistence has completed or not.
 */
public enum RenriVikMessageStatus {
    FAILED(0),
    CONFIRMED(1),
    UNMATCHED_EDIT(2),
    UNCONFIRMED(3);

    private final int value;

    RenriVikMessageStatus(int status) {
        value = status;
    }

    public int getValue() {
        return value;
    }

    /**
     * Unknown codes give UNCONFIRMED.
     */
    public static RenriVikMessageStatus fromValue(int intValue) {
        for (RenriVikMessageStatus type : values()) {
            if (type.getValue() == intValue) {
                return type;
            }
        }
        return UNCONFIRMED;
    }
}
